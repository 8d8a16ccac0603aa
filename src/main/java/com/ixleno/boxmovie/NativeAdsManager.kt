/*
 * Fetches one native ad from the Appodeal SDK and passes it to the caller's onAdLoaded, or calls
 * the optional onAdFailed. A request goes ahead only when AdsControlManager reports native ads as
 * enabled. Each request registers a listener through the SDK-wide setNativeCallbacks setter, and
 * every path that completes the request clears it again with null. If an ad is already cached, it
 * is delivered at once; otherwise delivery waits for onNativeLoaded or onNativeFailedToLoad.
 * clearCache and destroy do nothing.
 */
package com.ixleno.boxmovie

import android.app.Activity
import android.util.Log
import com.appodeal.ads.Appodeal
import com.appodeal.ads.NativeAd
import com.appodeal.ads.NativeCallbacks

/**
 * Manager for native ads using Appodeal SDK
 */
object NativeAdsManager {
    private const val TAG = "NativeAdsManager"

    /**
     * Check if native ads are enabled
     */
    fun isNativeEnabled(): Boolean {
        // Delegates the on/off decision entirely to AdsControlManager; no other condition is
        // checked here.
        return AdsControlManager.isNativeEnabled()
    }

    /**
     * Load native ad with callback system (Appodeal-style)
     */
    fun loadNativeAd(
        activity: Activity,
        onAdLoaded: (NativeAd) -> Unit,
        onAdFailed: (() -> Unit)? = null
    ) {
        // Don't load if native ads are disabled
        if (!isNativeEnabled()) {
            Log.d(TAG, "Native ads are disabled")
            // Failure is reported synchronously before any SDK call, so callers can fall back
            // straight away.
            onAdFailed?.invoke()
            return
        }

        try {
            // Set up callbacks
            val callbacks = object : NativeCallbacks {
                override fun onNativeLoaded() {
                    Log.d(TAG, "Native ad loaded successfully (callback)")
                    // Clears the listener before delivering, so later SDK load events cannot call
                    // this request's onAdLoaded a second time.
                    Appodeal.setNativeCallbacks(null)
                    
                    // Asks for at most one ad; an empty list is handled as a failure rather than a
                    // success.
                    val nativeAds = Appodeal.getNativeAds(1)
                    if (nativeAds.isNotEmpty()) {
                        onAdLoaded(nativeAds[0])
                    } else {
                        Log.e(TAG, "Native ad loaded but list is empty")
                        onAdFailed?.invoke()
                    }
                }

                override fun onNativeFailedToLoad() {
                    Log.e(TAG, "Native ad failed to load")
                    Appodeal.setNativeCallbacks(null)
                    onAdFailed?.invoke()
                }

                override fun onNativeShown(nativeAd: NativeAd?) {
                    Log.d(TAG, "Native ad shown")
                }

                override fun onNativeShowFailed(nativeAd: NativeAd?) {
                    Log.e(TAG, "Native ad show failed")
                }

                override fun onNativeClicked(nativeAd: NativeAd?) {
                    Log.d(TAG, "Native ad clicked")
                }

                override fun onNativeExpired() {
                    Log.d(TAG, "Native ad expired")
                }
            }
            
            // The listener is registered before the cache check, so a load that is not yet cached
            // still reaches this request through the callbacks.
            Appodeal.setNativeCallbacks(callbacks)
            
            // Check if already loaded (from cache)
            if (Appodeal.isLoaded(Appodeal.NATIVE)) {
                Log.d(TAG, "Native ad already loaded, getting from cache")
                // On the cached path the result is delivered right here, so the listener is no
                // longer needed.
                Appodeal.setNativeCallbacks(null)
                
                val nativeAds = Appodeal.getNativeAds(1)
                if (nativeAds.isNotEmpty()) {
                    onAdLoaded(nativeAds[0])
                } else {
                    onAdFailed?.invoke()
                }
            } else {
                Log.d(TAG, "Native ad not loaded yet, waiting for callback")
                // Callback will be triggered when ad is loaded
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error loading native ad: ${e.message}", e)
            // Clears any listener already registered, so a request that threw cannot later fire
            // callbacks.
            Appodeal.setNativeCallbacks(null)
            onAdFailed?.invoke()
        }
    }

    /**
     * No-op
     */
    fun clearCache() {
    }

    /**
     * No-op
     */
    fun destroy(activity: Activity) {
    }
}
