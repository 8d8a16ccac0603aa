/*
 * Movie API settings from tmdb_config: the key sent with every request, the language, whether
 * adult titles are asked for, and where the API and its images are served.
 */
package com.ixleno.boxmovie.utils

import com.google.gson.annotations.SerializedName

data class TmdbConfig(
    @SerializedName("api_key") val apiKey: String,
    @SerializedName("language") val language: String,
    @SerializedName("include_adult") val includeAdult: Boolean,
    @SerializedName("base_url") val baseUrl: String = "http://127.0.0.1:8089/3/",
    @SerializedName("image_base_url") val imageBaseUrl: String = "http://127.0.0.1:8089/t/p/"
)
