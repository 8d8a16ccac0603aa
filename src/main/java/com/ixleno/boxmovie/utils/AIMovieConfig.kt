/*
 * Gson model for the AI feature: an on/off flag plus its nested API settings.
 */
package com.ixleno.boxmovie.utils

import com.google.gson.annotations.SerializedName

data class AIMovieConfig(
    @SerializedName("enabled") val enabled: Boolean,
    @SerializedName("api_settings") val apiSettings: AIApiSettings
)
