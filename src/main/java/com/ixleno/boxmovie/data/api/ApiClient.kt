/*
 * Builds the Retrofit service on first use. Where the API and its images are served is a setting
 * (config.json's tmdb_config), handed over by BoxMovieApp at start before any screen asks.
 */
package com.ixleno.boxmovie.data.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    var baseUrl = ""
    var imageBaseUrl = ""

    val apiService: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    /** "original" and "/a.jpg" give imageBaseUrl + "original/a.jpg"; no path gives null. */
    fun imageUrl(size: String, path: String?): String? = path?.let { "$imageBaseUrl$size$it" }
}
