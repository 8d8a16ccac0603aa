#!/usr/bin/env python3
"""Stand-in for the TMDB-style movie web API that the app calls, serving movie_api_data.json.

A small working replacement, not the real service: it answers the endpoints in the app's
ApiService from the data file, with paging by category, search over titles, lookup by id,
401 for a wrong api_key and 404 for an unknown id or path. Image paths (/t/p/...) answer 404,
so the app shows its placeholder art.

Usage: python3 stubs/movie_api.py [port]     (default 8089, on 127.0.0.1 only)
"""
import json
import os
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

PAGE_SIZE = 20
DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'movie_api_data.json')))
MOVIES = {m['id']: m for m in DATA['movies']}
SHOWS = {s['id']: s for s in DATA['tv']}
PEOPLE = {p['id']: p for p in DATA['people']}
LIST_FIELDS = ('id', 'overview', 'poster_path', 'backdrop_path', 'vote_average', 'genre_ids', 'popularity')
MOVIE_ORDER = {'popular': 'popularity', 'top_rated': 'vote_average', 'now_playing': 'release_date',
               'trending': 'popularity'}


class NotFound(Exception):
    pass


def summary(item, movie):
    out = {k: item[k] for k in LIST_FIELDS}
    if movie:
        out.update(title=item['title'], release_date=item['release_date'])
    else:
        out.update(name=item['name'], first_air_date=item['first_air_date'])
    return out


def page_of(items, query, movie):
    page = max(1, int(query.get('page', ['1'])[0]))
    total = max(1, -(-len(items) // PAGE_SIZE))
    chunk = items[(page - 1) * PAGE_SIZE:page * PAGE_SIZE]
    return {'page': page, 'results': [summary(i, movie) for i in chunk],
            'total_pages': total, 'total_results': len(items)}


def movie_list(category):
    items = [m for m in DATA['movies'] if category in m['categories']]
    return sorted(items, key=lambda m: m[MOVIE_ORDER[category]], reverse=True)


def details(item, movie, query):
    out = summary(item, movie)
    out['genres'] = [{'id': g, 'name': DATA['genres'][str(g)]} for g in item['genre_ids']]
    if movie:
        out['runtime'] = item['runtime']
    else:
        out['number_of_seasons'] = len(item['seasons'])
    append = query.get('append_to_response', [''])[0].split(',')
    if 'credits' in append:
        out['credits'] = {'cast': [dict(PEOPLE[c['id']], character=c['character']) for c in item['cast']]}
    if 'videos' in append:
        out['videos'] = {'results': item['videos']}
    return out


def similar(item, pool):
    items = [o for o in pool.values() if o['id'] != item['id'] and set(o['genre_ids']) & set(item['genre_ids'])]
    return sorted(items, key=lambda o: o['popularity'], reverse=True)


def lookup(table, key):
    if int(key) not in table:
        raise NotFound()
    return table[int(key)]


def combined_credits(person_id):
    lookup(PEOPLE, person_id)
    cast = []
    for movie, table in ((True, DATA['movies']), (False, DATA['tv'])):
        for item in table:
            for c in item['cast']:
                if c['id'] == int(person_id):
                    cast.append(dict(summary(item, movie), media_type='movie' if movie else 'tv',
                                     character=c['character']))
    return {'id': int(person_id), 'cast': cast}


def season(show_id, number):
    show = lookup(SHOWS, show_id)
    n = int(number)
    if not 1 <= n <= len(show['seasons']):
        raise NotFound()
    episodes = [dict(e, season_number=n, episode_number=i + 1, id=show_id * 1000 + n * 100 + i + 1)
                for i, e in enumerate(show['seasons'][n - 1])]
    return {'season_number': n, 'episodes': episodes}


def route(path, q):
    """Returns the JSON body for a path under /3/, or raises NotFound."""
    routes = [
        (r'movie/(popular|top_rated|now_playing)', lambda c: page_of(movie_list(c), q, True)),
        (r'trending/movie/(day|week)', lambda _: page_of(movie_list('trending'), q, True)),
        (r'search/movie', lambda: page_of([m for m in DATA['movies'] if q.get('query', [''])[0].lower()
                                           in m['title'].lower()], q, True)),
        (r'movie/(\d+)', lambda i: details(lookup(MOVIES, i), True, q)),
        (r'movie/(\d+)/similar', lambda i: page_of(similar(lookup(MOVIES, i), MOVIES), q, True)),
        (r'tv/popular', lambda: page_of(sorted(DATA['tv'], key=lambda s: s['popularity'], reverse=True), q, False)),
        (r'tv/(\d+)', lambda i: details(lookup(SHOWS, i), False, q)),
        (r'tv/(\d+)/similar', lambda i: page_of(similar(lookup(SHOWS, i), SHOWS), q, False)),
        (r'tv/(\d+)/season/(\d+)', lambda i, n: season(int(i), n)),
        (r'person/(\d+)/combined_credits', combined_credits),
    ]
    for pattern, handler in routes:
        m = re.fullmatch(pattern, path)
        if m:
            return handler(*m.groups())
    raise NotFound()


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        q = parse_qs(url.query)
        if not url.path.startswith('/3/'):
            return self.reply(404, {'status_code': 34, 'status_message': 'The resource could not be found.'})
        if q.get('api_key', [''])[0] != DATA['api_key']:
            return self.reply(401, {'status_code': 7, 'status_message': 'Invalid API key: You must be granted a valid key.'})
        try:
            self.reply(200, route(url.path[3:].strip('/'), q))
        except NotFound:
            self.reply(404, {'status_code': 34, 'status_message': 'The resource you requested could not be found.'})

    def reply(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header('Content-Type', 'application/json;charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        sys.stderr.write('movie_api: ' + fmt % args + '\n')


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    print(f'movie API stand-in on http://127.0.0.1:{port}/3/', flush=True)
    server.serve_forever()
