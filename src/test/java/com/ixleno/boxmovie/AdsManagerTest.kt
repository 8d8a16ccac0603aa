/*
 * Robolectric checks of how AdsManager chains ad steps and reports ad events on the main looper.
 * One test nests a forced interstitial inside another interstitial's continuation, then advances
 * the clock until the inner continuation must have run. The other fires the rewarded-video load
 * failure twice around a waiting show and counts how often the caller hears of it.
 */
package com.ixleno.boxmovie

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.appodeal.ads.Appodeal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdsManagerTest {

    private fun activity() = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun aContinuationMayGateItsNextStepBehindAnotherAd() {
        val activity = activity()
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        // Reports the active network as having internet capability before the first ad call.
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        var played = false
        AdsManager.showInterstitial(activity) {
            AdsManager.showInterstitial(activity, forceShow = true) { played = true }
        }
        // Six seconds of simulated time lets every delayed task posted within that window run on
        // the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertTrue(played)
    }

    @Test
    fun aRewardedLoadFailureReachesOnlyAWaitingShowAndOnlyOnce() {
        val activity = activity()
        AdsManager.initialize(activity)
        var failures = 0
        AdsManager.showRewardedVideo(activity, object : AdsManager.RewardedAdsCallback {
            override fun onAdClosed(wasFullyWatched: Boolean) {}
            override fun onAdFailed() { failures++ }
            override fun onRewardEarned() {}
        })
        Appodeal.rewardedVideoCallbacks!!.onRewardedVideoFailedToLoad()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The second failure comes after the waiting show was already answered, so the count must
        // stay at 1.
        Appodeal.rewardedVideoCallbacks!!.onRewardedVideoFailedToLoad()
        assertEquals(1, failures)
    }
}
