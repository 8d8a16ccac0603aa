/*
 * Stand-in for the Appodeal ad SDK, which no registry serves: only the members that the app calls.
 * It never has an ad loaded, so every caller takes its no-ad path; show() and getNativeAds() give
 * nothing and cache() asks no ad network.
 */
package com.appodeal.ads

import android.app.Activity
import android.content.Context
import android.util.Log

object Appodeal {
    const val INTERSTITIAL = 3
    const val REWARDED_VIDEO = 128
    const val NATIVE = 512

    private const val TAG = "Appodeal(stand-in)"

    fun initialize(context: Context, appKey: String, adTypes: Int) {
        Log.d(TAG, "initialize: no ad network in this build (types $adTypes)")
    }

    fun setInterstitialCallbacks(callbacks: InterstitialCallbacks?) {}

    /** The rewarded listener given last; with no ad network nothing here calls it. */
    var rewardedVideoCallbacks: RewardedVideoCallbacks? = null
        private set

    fun setRewardedVideoCallbacks(callbacks: RewardedVideoCallbacks?) {
        rewardedVideoCallbacks = callbacks
    }

    fun setNativeCallbacks(callbacks: NativeCallbacks?) {}

    fun cache(activity: Activity, adTypes: Int) {
        Log.d(TAG, "cache: no ad network, nothing is loaded (types $adTypes)")
    }

    fun isLoaded(adTypes: Int): Boolean = false

    fun canShow(adTypes: Int): Boolean = false

    fun show(activity: Activity, adTypes: Int): Boolean = false

    fun getNativeAds(count: Int): List<NativeAd> = emptyList()
}
