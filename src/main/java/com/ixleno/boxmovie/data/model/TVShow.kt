/*
 * A TV show as the API's lists and details return it; details also carry genres, the season
 * count, credits and videos.
 */
package com.ixleno.boxmovie.data.model

import com.google.gson.annotations.SerializedName
import com.ixleno.boxmovie.data.api.ApiClient

/**
 * Genres, season count, credits and videos are filled only by the details request (with credits
 * and videos appended); list responses leave them null.
 */
data class TVShow(
    val id: Int,
    val name: String,
    val overview: String? = null,
    @SerializedName("poster_path") val posterPath: String? = null,
    @SerializedName("backdrop_path") val backdropPath: String? = null,
    @SerializedName("first_air_date") val firstAirDate: String? = null,
    @SerializedName("vote_average") val voteAverage: Double = 0.0,
    @SerializedName("genre_ids") val genreIds: List<Int>? = null,
    val genres: List<Genre>? = null,
    @SerializedName("number_of_seasons") val numberOfSeasons: Int? = null,
    val credits: Credits? = null,
    val videos: VideosResponse? = null
) {
    /**
     * Built on every access from ApiClient.imageBaseUrl at that moment: "original" for posters and
     * "w1280" for backdrops.
     */
    val fullPosterPathOriginal: String? get() = ApiClient.imageUrl("original", posterPath)
    val fullBackdropPath: String? get() = ApiClient.imageUrl("w1280", backdropPath)
}

/**
 * totalPages tells a paging caller when there are no more pages to ask for.
 */
data class TVShowsResponse(
    val page: Int,
    val results: List<TVShow>,
    @SerializedName("total_pages") val totalPages: Int
)

/**
 * Parsed from tv/{id}/season/{season}; episodes holds that season's episodes in the order the API
 * returns them.
 */
data class SeasonDetails(
    @SerializedName("season_number") val seasonNumber: Int,
    val episodes: List<Episode>
)

data class Episode(
    val id: Int,
    val name: String,
    val overview: String? = null,
    @SerializedName("season_number") val seasonNumber: Int,
    @SerializedName("episode_number") val episodeNumber: Int
)
