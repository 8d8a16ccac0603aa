/*
 * Wraps the Appodeal SDK for interstitial and rewarded video ads, including caching, showing,
 * retrying and waiting for loads. initialize must run first: it registers the SDK listeners that
 * later show calls rely on, and it starts caching a rewarded video. Three fields are shared
 * between the public calls and those listeners. pendingAction holds the caller's interstitial
 * continuation, which runs once when the ad closes, fails to show or is skipped. rewardedCallback
 * receives rewarded events. lastActivityRef is the most recent activity, used for re-caching and
 * for liveness checks during delayed work.
 */
package com.ixleno.boxmovie

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.appodeal.ads.Appodeal
import com.appodeal.ads.InterstitialCallbacks
import com.appodeal.ads.RewardedVideoCallbacks
import java.lang.ref.WeakReference

object AdsManager {

    /**
     * Receives rewarded outcomes that the SDK listener forwards. onAdFailed comes once when the
     * 2 s wait of showRewardedVideo ends, or a load fails during it, without a loaded ad.
     */
    interface RewardedAdsCallback {
        fun onAdClosed(wasFullyWatched: Boolean)
        fun onAdFailed()
        fun onRewardEarned()
    }

    private const val TAG = "AdsManager"
    /**
     * Applies only after an interstitial load failure, and the retry runs only if the remembered
     * activity is still alive both when it is scheduled and when it fires.
     */
    private const val FAILED_LOAD_RETRY_DELAY_MS = 15000L

    /**
     * Each showRewardedVideo call overwrites this and nothing here clears it, so listener events
     * other than a load failure always go to the most recently supplied callback.
     */
    private var rewardedCallback: RewardedAdsCallback? = null
    /** The callback of a showRewardedVideo call still in its 2 s wait, which a load failure ends. */
    private var rewardedWaitCallback: RewardedAdsCallback? = null
    /**
     * Set by showInterstitial and consumed by executePendingAction, which nulls it and then runs
     * it, so a later close or failure event does not run it again and a continuation that shows
     * another interstitial keeps its own.
     */
    private var pendingAction: (() -> Unit)? = null

    fun isAdsEnabled(): Boolean {
        return AdsControlManager.isAdsEnabled()
    }

    fun isInterstitialEnabled(): Boolean {
        return AdsControlManager.isInterstitialEnabled()
    }

    /**
     * Any missing piece (no connectivity service, no active network, no capabilities) yields
     * false, so every caller treats that case as offline.
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        val network = connectivityManager.activeNetwork ?: return false
        val caps = connectivityManager.getNetworkCapabilities(network) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /**
     * Held weakly so this singleton does not keep a closed activity alive, and each reader checks
     * get(), isFinishing and isDestroyed before using it.
     */
    private var lastActivityRef: WeakReference<Activity>? = null

    fun initialize(activity: Activity) {
        lastActivityRef = WeakReference(activity)

        Appodeal.setInterstitialCallbacks(object : InterstitialCallbacks {
            override fun onInterstitialLoaded(isPrecache: Boolean) {
                Log.d(TAG, "Interstitial ad loaded (precache: $isPrecache)")
            }

            override fun onInterstitialFailedToLoad() {
                Log.e(TAG, "Interstitial ad failed to load")
                // The activity is checked now and again inside the delayed task, because it can
                // finish during the 15000 ms wait.
                val activity = lastActivityRef?.get()
                if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                    Log.d(TAG, "Scheduling interstitial re-cache in ${FAILED_LOAD_RETRY_DELAY_MS}ms")
                    Handler(Looper.getMainLooper()).postDelayed({
                        val remembered = lastActivityRef?.get()
                        if (remembered != null && !remembered.isFinishing && !remembered.isDestroyed) {
                            cacheInterstitial(remembered)
                        }
                    }, FAILED_LOAD_RETRY_DELAY_MS)
                }
            }

            override fun onInterstitialShown() {
                Log.d(TAG, "Interstitial ad shown — impression recorded")
            }

            override fun onInterstitialShowFailed() {
                Log.e(TAG, "Interstitial ad show failed")
                // A failed show still runs the continuation, so the caller's flow goes on without
                // an ad.
                executePendingAction()
            }

            override fun onInterstitialClicked() {
                Log.d(TAG, "Interstitial ad clicked")
            }

            override fun onInterstitialClosed() {
                Log.d(TAG, "Interstitial ad closed")
                // The continuation runs before re-caching, so the caller's next step is not held
                // up by the cache request.
                executePendingAction()
                // Re-cache for next show
                val activity = lastActivityRef?.get()
                if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                    Log.d(TAG, "Re-caching interstitial after close")
                    cacheInterstitial(activity)
                }
            }

            override fun onInterstitialExpired() {
                Log.d(TAG, "Interstitial ad expired")
                // Re-cache for next show
                val activity = lastActivityRef?.get()
                if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                    Log.d(TAG, "Re-caching interstitial after expiry")
                    cacheInterstitial(activity)
                }
            }
        })

        Appodeal.setRewardedVideoCallbacks(object : RewardedVideoCallbacks {
            override fun onRewardedVideoLoaded(isPrecache: Boolean) {
                Log.d(TAG, "Rewarded video loaded (precache: $isPrecache)")
            }

            override fun onRewardedVideoFailedToLoad() {
                Log.e(TAG, "Rewarded video failed to load")
                // Only a show still waiting for the load hears of it, once, and its wait ends.
                val waiting = rewardedWaitCallback
                rewardedWaitCallback = null
                waiting?.onAdFailed()
            }

            override fun onRewardedVideoShown() {
                Log.d(TAG, "Rewarded video shown")
            }

            override fun onRewardedVideoShowFailed() {
                Log.e(TAG, "Rewarded video show failed")
                rewardedCallback?.onAdFailed()
            }

            override fun onRewardedVideoClicked() {
                Log.d(TAG, "Rewarded video clicked")
            }

            override fun onRewardedVideoFinished(amount: Double, name: String) {
                Log.d(TAG, "Rewarded video finished - reward: $amount $name")
                // The reward is reported here, separately from onAdClosed, which later gets the
                // finished flag on its own.
                rewardedCallback?.onRewardEarned()
            }

            override fun onRewardedVideoClosed(finished: Boolean) {
                Log.d(TAG, "Rewarded video closed (finished: $finished)")
                rewardedCallback?.onAdClosed(finished)
            }

            override fun onRewardedVideoExpired() {
                Log.d(TAG, "Rewarded video expired")
            }
        })

        // Only the rewarded format is cached at startup, and interstitials are cached on demand
        // through cacheInterstitial.
        cacheRewardedVideo(activity)
    }

    private fun executePendingAction() {
        val action = pendingAction
        pendingAction = null
        action?.invoke()
    }

    // =========================================================================
    // Interstitial cache — safe to call anytime to ensure an ad is ready
    // =========================================================================

    fun cacheInterstitial(activity: Activity) {
        // Disabled, offline and already-loaded states all return before calling cache, so repeated
        // calls do nothing while an ad is ready.
        if (!isInterstitialEnabled()) {
            Log.d(TAG, "Interstitial disabled, skipping cache")
            return
        }
        if (!isNetworkAvailable(activity)) {
            Log.d(TAG, "No network available, skipping interstitial cache")
            return
        }
        if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
            Log.d(TAG, "Interstitial already loaded, skipping cache")
            return
        }
        Log.d(TAG, "Manually caching interstitial...")
        Appodeal.cache(activity, Appodeal.INTERSTITIAL)
    }

    // =========================================================================
    // Two-phase interstitial: PREPARE on intent, SHOW on action
    // =========================================================================

    /**
     * Phase 1: Remember the activity and cache an interstitial ahead of showing it.
     */
    fun prepareInterstitial(activity: Activity) {
        lastActivityRef = WeakReference(activity)
        // Same steps as prepareWatchNow.
        cacheInterstitial(activity)
    }

    // =========================================================================
    // Rewarded video
    // =========================================================================

    fun cacheRewardedVideo(activity: Activity) {
        // Unlike cacheInterstitial, this skips the enabled, network and already-loaded checks and
        // always asks the SDK to cache.
        Log.d(TAG, "Caching rewarded video...")
        Appodeal.cache(activity, Appodeal.REWARDED_VIDEO)
    }

    fun isRewardedVideoReady(): Boolean {
        return Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)
    }

    /**
     * Shows at once if loaded; otherwise it makes a single re-check after 2000 ms, starts no cache
     * request of its own, and reports failure to the passed callback, unless its screen has closed
     * by then.
     */
    fun showRewardedVideo(activity: Activity, callback: RewardedAdsCallback) {
        rewardedCallback = callback

        if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
            Log.d(TAG, "Showing rewarded video NOW")
            Appodeal.show(activity, Appodeal.REWARDED_VIDEO)
            return
        }

        Log.w(TAG, "Rewarded video not ready, waiting for load...")
        rewardedWaitCallback = callback
        Handler(Looper.getMainLooper()).postDelayed({
            // A load failure has already answered this wait, or a later call replaced it.
            if (rewardedWaitCallback !== callback) return@postDelayed
            rewardedWaitCallback = null
            // The caller's screen has closed: no ad is shown on it.
            if (activity.isFinishing || activity.isDestroyed) return@postDelayed
            if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
                Log.d(TAG, "Showing rewarded video after wait")
                Appodeal.show(activity, Appodeal.REWARDED_VIDEO)
            } else {
                Log.e(TAG, "Rewarded video still not ready after wait")
                callback.onAdFailed()
            }
        }, 2000)
    }

    // =========================================================================
    // Show interstitial — with wait/poll for critical placements
    // =========================================================================

    /**
     * Show an interstitial ad if one is ready, then execute [onDismiss].
     *
     * @param forceWait   When true, if the ad is not loaded right now, the
     *                    action waits (polling) up to ~5 s for a load.
     * @param forceShow   Same polling behaviour as [forceWait].
     */
    fun showInterstitial(
        activity: Activity,
        forceWait: Boolean = false,
        forceShow: Boolean = false,
        onDismiss: (() -> Unit)? = null
    ) {
        // When disabled or offline, the continuation runs synchronously and pendingAction is left
        // untouched.
        if (!isInterstitialEnabled()) {
            Log.d(TAG, "Interstitial ads are disabled, executing action immediately")
            onDismiss?.invoke()
            return
        }
        if (!isNetworkAvailable(activity)) {
            Log.d(TAG, "No network available, skipping interstitial show")
            onDismiss?.invoke()
            return
        }

        // Stored before showing so the SDK close or show-failed listener can run it later.
        pendingAction = onDismiss
        // Store activity reference for re-caching
        lastActivityRef = WeakReference(activity)

        // Try to show right away
        if (Appodeal.isLoaded(Appodeal.INTERSTITIAL) && Appodeal.canShow(Appodeal.INTERSTITIAL)) {
            try {
                Log.d(TAG, "Showing interstitial ad NOW")
                Appodeal.show(activity, Appodeal.INTERSTITIAL)
            } catch (e: Exception) {
                Log.e(TAG, "Error showing Appodeal interstitial: ${e.message}", e)
                // A thrown show runs the continuation right away so the caller is not left
                // waiting.
                executePendingAction()
            }
            return
        }

        // Ad not loaded right now — decide how long to wait (if at all)
        val shouldWait = forceWait || forceShow
        if (!shouldWait) {
            // Non-critical: if not ready immediately, skip the ad
            Log.d(TAG, "Interstitial not loaded, proceeding without ad")
            executePendingAction()
            return
        }

        // Critical placement → start a short poll so the ad has time to catch up
        Log.d(TAG, "Interstitial not ready, polling up to 5s for critical placement...")
        // Starts a load before polling, but cacheInterstitial returns early if an ad is already
        // loaded.
        cacheInterstitial(activity)
        // 10 attempts at 500 ms each gives a 5000 ms wait.
        pollAndShowInterstitial(activity, maxAttempts = 10, intervalMs = 500)
    }

    /**
     * Poll until the interstitial is loaded (or [maxAttempts] * [intervalMs] ms).
     * If ready, show it. If not, fall through to the pending action.
     */
    private fun pollAndShowInterstitial(
        activity: Activity,
        maxAttempts: Int,
        intervalMs: Long,
        attempt: Int = 0
    ) {
        // Attempt 0 checks immediately, and later attempts run after each intervalMs delay.
        if (Appodeal.isLoaded(Appodeal.INTERSTITIAL) && Appodeal.canShow(Appodeal.INTERSTITIAL)) {
            try {
                Log.d(TAG, "Interstitial ready after ${attempt * intervalMs}ms — showing now")
                Appodeal.show(activity, Appodeal.INTERSTITIAL)
            } catch (e: Exception) {
                Log.e(TAG, "Error showing polled interstitial: ${e.message}", e)
                executePendingAction()
            }
            return
        }

        // With maxAttempts 10 and intervalMs 500, checks happen at 0, 500, … 5000 ms, so eleven
        // checks in all, and the continuation runs after the last one fails.
        if (attempt >= maxAttempts) {
            Log.w(TAG, "Interstitial not loaded after ${maxAttempts * intervalMs}ms — proceeding without ad")
            executePendingAction()
            return
        }

        Log.d(TAG, "Polling for interstitial... attempt ${attempt + 1}/$maxAttempts")
        Handler(Looper.getMainLooper()).postDelayed({
            // Liveness is judged from lastActivityRef, while the next poll step still receives the
            // original activity parameter.
            val remembered = lastActivityRef?.get()
            if (remembered != null && !remembered.isFinishing && !remembered.isDestroyed) {
                pollAndShowInterstitial(activity, maxAttempts, intervalMs, attempt + 1)
            } else {
                Log.w(TAG, "Activity gone during poll, aborting")
                // The continuation is dropped without running when the remembered activity is
                // gone.
                pendingAction = null
            }
        }, intervalMs)
    }

    /** Remembers the activity and preloads an interstitial */
    fun prepareWatchNow(activity: Activity) {
        // Same steps as prepareInterstitial.
        lastActivityRef = WeakReference(activity)
        cacheInterstitial(activity)
    }
}
