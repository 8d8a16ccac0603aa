/*
 * One watched title: a movie, or a show with the season and episode last played.
 */
package com.ixleno.boxmovie.data.local

data class WatchHistoryItem(
    val id: Int,
    val title: String,
    val posterPath: String?,
    val mediaType: String,
    val watchedAt: Long,
    val season: Int? = null,
    val episode: Int? = null,
    val isCompleted: Boolean = false
)
