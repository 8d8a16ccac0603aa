/*
 * Genres, cast, videos and a person's combined credits, as the API returns them.
 */
package com.ixleno.boxmovie.data.model

import com.google.gson.annotations.SerializedName
import com.ixleno.boxmovie.data.api.ApiClient

data class Genre(val id: Int, val name: String)

/**
 * Null when the details request did not append credits.
 */
data class Credits(val cast: List<Cast>?)

data class Cast(
    val id: Int,
    val name: String,
    val character: String? = null,
    @SerializedName("profile_path") val profilePath: String? = null
) {
    /**
     * Same scheme as the poster paths, at size "w185": "/p.jpg" gives imageBaseUrl + "w185/p.jpg";
     * a missing profile gives null.
     */
    val fullProfilePath: String? get() = ApiClient.imageUrl("w185", profilePath)
}

data class VideosResponse(val results: List<Video>?)

data class Video(val key: String, val name: String, val type: String, val site: String? = null)

data class PersonCredits(val cast: List<PersonCredit>?)

/**
 * One entry of a person's combined credits: a movie (title, release_date) or a show (name,
 * first_air_date), told apart by media_type.
 */
data class PersonCredit(
    val id: Int,
    @SerializedName("media_type") val mediaType: String?,
    val title: String? = null,
    val name: String? = null,
    val overview: String? = null,
    val popularity: Double? = null,
    @SerializedName("poster_path") val posterPath: String? = null,
    @SerializedName("backdrop_path") val backdropPath: String? = null,
    @SerializedName("release_date") val releaseDate: String? = null,
    @SerializedName("first_air_date") val firstAirDate: String? = null,
    @SerializedName("vote_average") val voteAverage: Double? = null,
    @SerializedName("genre_ids") val genreIds: List<Int>? = null
) {
    /**
     * Title falls back to name, so a show entry still converts: a "tv" entry named "X" with no
     * title becomes Movie "X" with no release date. Both null give an empty title, and a missing
     * rating gives 0.0.
     */
    fun toMovie() = Movie(
        id, title ?: name.orEmpty(), overview, posterPath, backdropPath, releaseDate,
        voteAverage ?: 0.0, genreIds = genreIds
    )

    /**
     * The mirror image: name first, then title, and first_air_date as the date.
     */
    fun toTVShow() = TVShow(
        id, name ?: title.orEmpty(), overview, posterPath, backdropPath, firstAirDate,
        voteAverage ?: 0.0, genreIds = genreIds
    )
}
