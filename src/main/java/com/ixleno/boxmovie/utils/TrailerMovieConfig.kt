/*
 * Gson model for the TMDB-backed mode: its on/off flag, the movie API settings, the Meta ad
 * settings and the ad settings.
 */
package com.ixleno.boxmovie.utils

import com.google.gson.annotations.SerializedName

data class TrailerMovieConfig(
    @SerializedName("enabled") val enabled: Boolean,
    @SerializedName("tmdb_config") val tmdbConfig: TmdbConfig,
    @SerializedName("meta_config") val metaConfig: MetaConfig,
    @SerializedName("ads_config") val adsConfig: AdsConfig
)
