/*
 * Stores the user's saved movies and shows on the device, most recently saved first.
 */
package com.ixleno.boxmovie.data.local

import com.ixleno.boxmovie.data.model.Movie
import com.ixleno.boxmovie.data.model.TVShow

/**
 * Each method reads the whole list from the store and writes it back whole, with nothing cached,
 * so separate instances see each other's changes.
 */
class MyListManager(context: android.content.Context) {
    private val store = JsonListStore(context, "my_list")

    fun getSavedMovies(): List<Movie> = store.read(MOVIES)

    fun getSavedTVShows(): List<TVShow> = store.read(TV_SHOWS)

    fun isMovieSaved(id: Int) = getSavedMovies().any { it.id == id }

    fun saveMovie(movie: Movie) {
        // Saving first drops any entry with the same id and then puts the new one in front, e.g.
        // [B, A] plus A gives [A, B]: ids never repeat, and saving again refreshes the stored
        // copy.
        store.write(MOVIES, listOf(movie) + getSavedMovies().filterNot { it.id == movie.id })
    }

    /**
     * Removing an id that is not saved writes the list back unchanged.
     */
    fun removeMovie(id: Int) {
        store.write(MOVIES, getSavedMovies().filterNot { it.id == id })
    }

    fun isTVShowSaved(id: Int) = getSavedTVShows().any { it.id == id }

    fun saveTVShow(tvShow: TVShow) {
        store.write(TV_SHOWS, listOf(tvShow) + getSavedTVShows().filterNot { it.id == tvShow.id })
    }

    fun removeTVShow(id: Int) {
        store.write(TV_SHOWS, getSavedTVShows().filterNot { it.id == id })
    }

    private companion object {
        const val MOVIES = "movies"
        const val TV_SHOWS = "tv_shows"
    }
}
