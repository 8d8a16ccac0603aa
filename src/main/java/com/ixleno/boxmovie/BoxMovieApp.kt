/*
 * The app-wide start: loads config.json, points the API client at the configured server, opens the
 * stores that the share-to-unlock gate, the notification prompt and feedback use, counts this
 * launch, and starts the ad SDK with the configured key when ads are on.
 */
package com.ixleno.boxmovie

import android.app.Application
import com.appodeal.ads.Appodeal
import com.ixleno.boxmovie.data.api.ApiClient
import com.ixleno.boxmovie.utils.ConfigManager

class BoxMovieApp : Application() {
    override fun onCreate() {
        super.onCreate()
        val config = ConfigManager.loadConfig(this)
        ApiClient.baseUrl = config.trailerMovieConfig.tmdbConfig.baseUrl
        ApiClient.imageBaseUrl = config.trailerMovieConfig.tmdbConfig.imageBaseUrl
        AdsControlManager.initialize(this)

        ShareUnlockManager.initialize(this)
        ShareUnlockManager.incrementAppOpenCount()
        NotificationPromptManager.initialize(this)
        FeedbackManager.initialize(this)

        if (AdsControlManager.isAdsEnabled()) {
            Appodeal.initialize(this, config.trailerMovieConfig.adsConfig.appodealAppKey, Appodeal.INTERSTITIAL or Appodeal.REWARDED_VIDEO)
        }
    }
}
