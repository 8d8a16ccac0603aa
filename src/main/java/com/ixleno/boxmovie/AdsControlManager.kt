/*
 * Answers the app-wide switches from the loaded config.json: whether the app is blocked and which
 * package replaces it, which ad formats are on, and the movie API key. initialize runs at start
 * (BoxMovieApp); before it every switch reads as off and the key as empty.
 */
package com.ixleno.boxmovie

import android.content.Context
import com.ixleno.boxmovie.utils.AppConfig
import com.ixleno.boxmovie.utils.ConfigManager

object AdsControlManager {
    private var config: AppConfig? = null

    fun initialize(context: Context) {
        config = ConfigManager.loadConfig(context)
    }

    /** app_status.blocked is text: "on" blocks the app, anything else (the default "off") does not. */
    fun isAppBlocked(): Boolean = config?.appStatus?.blocked.equals("on", ignoreCase = true)

    fun getNewPackage(): String = config?.appStatus?.newPackage.orEmpty()

    fun isAdsEnabled(): Boolean = config?.trailerMovieConfig?.adsConfig?.enabled == true

    fun isInterstitialEnabled(): Boolean =
        isAdsEnabled() && config?.trailerMovieConfig?.adsConfig?.interstitialEnabled == true

    fun isNativeEnabled(): Boolean = isAdsEnabled() && config?.features?.nativeAdsEnabled == true

    fun getTmdbApiKey(): String = config?.trailerMovieConfig?.tmdbConfig?.apiKey.orEmpty()
}
