/*
 * Gson model for ad settings: a master switch, a switch for each ad format, two ad network keys,
 * and the clicks_before_ad and min_interval_seconds numbers.
 */
package com.ixleno.boxmovie.utils

import com.google.gson.annotations.SerializedName

data class AdsConfig(
    @SerializedName("enabled") val enabled: Boolean,
    @SerializedName("appodeal_app_key") val appodealAppKey: String,
    @SerializedName("admob_app_id") val admobAppId: String,
    @SerializedName("interstitial_enabled") val interstitialEnabled: Boolean,
    @SerializedName("rewarded_enabled") val rewardedEnabled: Boolean,
    @SerializedName("banner_enabled") val bannerEnabled: Boolean,
    @SerializedName("clicks_before_ad") val clicksBeforeAd: Int,
    @SerializedName("min_interval_seconds") val minIntervalSeconds: Int
)
