/*
 * A movie as the API's lists and details return it. Lists carry genre ids; details also carry
 * genres, runtime, credits and videos. Image paths are relative, and the full* properties put
 * them under the configured image host.
 */
package com.ixleno.boxmovie.data.model

import com.google.gson.annotations.SerializedName
import com.ixleno.boxmovie.data.api.ApiClient

data class Movie(
    val id: Int,
    val title: String,
    val overview: String? = null,
    @SerializedName("poster_path") val posterPath: String? = null,
    @SerializedName("backdrop_path") val backdropPath: String? = null,
    @SerializedName("release_date") val releaseDate: String? = null,
    @SerializedName("vote_average") val voteAverage: Double = 0.0,
    val runtime: Int? = null,
    @SerializedName("genre_ids") val genreIds: List<Int>? = null,
    val genres: List<Genre>? = null,
    val credits: Credits? = null,
    val videos: VideosResponse? = null
) {
    val fullPosterPathOriginal: String? get() = ApiClient.imageUrl("original", posterPath)
    val fullBackdropPath: String? get() = ApiClient.imageUrl("w1280", backdropPath)
}

data class MoviesResponse(
    val page: Int,
    val results: List<Movie>,
    @SerializedName("total_pages") val totalPages: Int
)
