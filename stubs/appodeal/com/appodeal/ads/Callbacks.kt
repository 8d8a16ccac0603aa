/*
 * Stand-in for the Appodeal ad SDK's listener types and native ad, with the members that the app
 * overrides or reads. The stand-in Appodeal object never calls them, since it loads no ad.
 */
package com.appodeal.ads

interface InterstitialCallbacks {
    fun onInterstitialLoaded(isPrecache: Boolean)
    fun onInterstitialFailedToLoad()
    fun onInterstitialShown()
    fun onInterstitialShowFailed()
    fun onInterstitialClicked()
    fun onInterstitialClosed()
    fun onInterstitialExpired()
}

interface RewardedVideoCallbacks {
    fun onRewardedVideoLoaded(isPrecache: Boolean)
    fun onRewardedVideoFailedToLoad()
    fun onRewardedVideoShown()
    fun onRewardedVideoShowFailed()
    fun onRewardedVideoClicked()
    fun onRewardedVideoFinished(amount: Double, name: String)
    fun onRewardedVideoClosed(finished: Boolean)
    fun onRewardedVideoExpired()
}

interface NativeCallbacks {
    fun onNativeLoaded()
    fun onNativeFailedToLoad()
    fun onNativeShown(nativeAd: NativeAd?)
    fun onNativeShowFailed(nativeAd: NativeAd?)
    fun onNativeClicked(nativeAd: NativeAd?)
    fun onNativeExpired()
}

interface NativeAd
