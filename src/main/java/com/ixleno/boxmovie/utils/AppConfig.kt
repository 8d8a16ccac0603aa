/*
 * Root of the settings tree that Gson fills from the JSON config; each property reads the
 * snake_case key named in its annotation.
 */
package com.ixleno.boxmovie.utils

import com.google.gson.annotations.SerializedName

data class AppConfig(
    @SerializedName("app_info") val appInfo: AppInfo,
    @SerializedName("app_status") val appStatus: AppStatus,
    @SerializedName("ai_movie_config") val aiMovieConfig: AIMovieConfig,
    @SerializedName("trailer_movie_config") val trailerMovieConfig: TrailerMovieConfig,
    @SerializedName("features") val features: Features
)
