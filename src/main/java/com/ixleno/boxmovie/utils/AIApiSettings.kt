/*
 * Connection settings for the AI service, read by Gson from JSON with snake_case keys.
 */
package com.ixleno.boxmovie.utils

import com.google.gson.annotations.SerializedName

data class AIApiSettings(
    @SerializedName("base_url") val baseUrl: String,
    @SerializedName("api_key") val apiKey: String,
    @SerializedName("auth_bearer") val authBearer: String,
    @SerializedName("api_code") val apiCode: String,
    @SerializedName("timeout_seconds") val timeoutSeconds: Int
)
