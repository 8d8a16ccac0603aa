/*
 * Feature switches from the config's features object.
 */
package com.ixleno.boxmovie.utils

import com.google.gson.annotations.SerializedName

data class Features(
    @SerializedName("native_ads_enabled") val nativeAdsEnabled: Boolean,
    @SerializedName("notifications_enabled") val notificationsEnabled: Boolean
)
