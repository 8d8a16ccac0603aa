/*
 * Meta ad network settings from meta_config: app id, placement id and an on/off flag.
 */
package com.ixleno.boxmovie.utils

import com.google.gson.annotations.SerializedName

data class MetaConfig(
    @SerializedName("app_id") val appId: String,
    @SerializedName("placement_id") val placementId: String,
    @SerializedName("enabled") val enabled: Boolean
)
