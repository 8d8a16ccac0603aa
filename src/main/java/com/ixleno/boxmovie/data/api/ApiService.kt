/*
 * The movie API's endpoints that the app calls, each with the API key as a query parameter.
 */
package com.ixleno.boxmovie.data.api

import com.ixleno.boxmovie.data.model.Movie
import com.ixleno.boxmovie.data.model.MoviesResponse
import com.ixleno.boxmovie.data.model.PersonCredits
import com.ixleno.boxmovie.data.model.SeasonDetails
import com.ixleno.boxmovie.data.model.TVShow
import com.ixleno.boxmovie.data.model.TVShowsResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Every call is suspend and returns Response, so an HTTP error status comes back to the caller
 * rather than being thrown, while network failures still throw. Paths are relative to
 * ApiClient.baseUrl, which Retrofit requires to end with "/".
 */
interface ApiService {
    /**
     * The category fills the path, e.g. "popular" gives movie/popular?api_key=…&page=1; page
     * defaults to 1.
     */
    @GET("movie/{category}")
    suspend fun getMovies(
        @Path("category") category: String,
        @Query("api_key") apiKey: String,
        @Query("page") page: Int = 1
    ): Response<MoviesResponse>

    @GET("trending/movie/week")
    suspend fun getTrendingMovies(@Query("api_key") apiKey: String): Response<MoviesResponse>

    /**
     * Retrofit URL-encodes the query text, so spaces and symbols typed by the user are safe to
     * pass as they are.
     */
    @GET("search/movie")
    suspend fun searchMovies(
        @Query("api_key") apiKey: String,
        @Query("query") query: String
    ): Response<MoviesResponse>

    /**
     * append_to_response adds credits and videos to the same response, which Movie's credits and
     * videos fields receive; without it those fields are null.
     */
    @GET("movie/{id}")
    suspend fun getMovieDetails(
        @Path("id") id: Int,
        @Query("api_key") apiKey: String,
        @Query("append_to_response") append: String = "credits,videos"
    ): Response<Movie>

    @GET("movie/{id}/similar")
    suspend fun getSimilarMovies(@Path("id") id: Int, @Query("api_key") apiKey: String): Response<MoviesResponse>

    @GET("tv/popular")
    suspend fun getPopularTVShows(@Query("api_key") apiKey: String): Response<TVShowsResponse>

    @GET("tv/{id}")
    suspend fun getTVShowDetails(
        @Path("id") id: Int,
        @Query("api_key") apiKey: String,
        @Query("append_to_response") append: String = "credits,videos"
    ): Response<TVShow>

    @GET("tv/{id}/similar")
    suspend fun getSimilarTVShows(@Path("id") id: Int, @Query("api_key") apiKey: String): Response<TVShowsResponse>

    /**
     * Both ids go into the path, e.g. show 10 season 2 gives tv/10/season/2.
     */
    @GET("tv/{id}/season/{season}")
    suspend fun getSeasonDetails(
        @Path("id") id: Int,
        @Path("season") season: Int,
        @Query("api_key") apiKey: String
    ): Response<SeasonDetails>

    /**
     * Combined credits mix movies and shows in one cast list, each marked by media_type in
     * PersonCredit.
     */
    @GET("person/{id}/combined_credits")
    suspend fun getPersonCombinedCredits(
        @Path("id") id: Int,
        @Query("api_key") apiKey: String
    ): Response<PersonCredits>
}
