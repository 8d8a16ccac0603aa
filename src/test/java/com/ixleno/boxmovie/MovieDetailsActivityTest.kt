/*
 * Robolectric tests of the movie details screen against the stub server. One test loads movie 101
 * and checks runtime, genres, and the trailer, cast and similar counts; it then saves the movie,
 * plays it, and checks the player page and its popup handling. The next two put a gate in front of
 * the player, first the notification prompt and then a three-share unlock, and check that the
 * player starts only once the gate is passed. The last follows a cast tap to the credits screen
 * and shows the error toast for an unknown id.
 */
package com.ixleno.boxmovie

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.ixleno.boxmovie.TestSupport.launch
import com.ixleno.boxmovie.TestSupport.started
import com.ixleno.boxmovie.TestSupport.waitFor
import com.ixleno.boxmovie.data.local.MyListManager
import com.ixleno.boxmovie.data.local.WatchHistoryManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MovieDetailsActivityTest {

    @Before
    fun setUp() = TestSupport.startStubServer()

    /**
     * Launches the details screen with the movie id as the movie_id extra.
     */
    private fun details(id: Int) = launch(MovieDetailsActivity::class.java) { putExtra("movie_id", id) }

    private fun text(activity: MovieDetailsActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Counts 0 while no adapter is set, so a wait can poll before the data arrives.
     */
    private fun count(activity: MovieDetailsActivity, id: Int) =
        activity.findViewById<RecyclerView>(id).adapter?.itemCount ?: 0

    @Test
    fun showsDetailsSavesAndPlaysInTheWebPlayer() {
        // With opens = 1 and a subscribed user, Watch now goes straight to the player; the later
        // tests change one of these settings at a time to bring up a gate.
        TestSupport.resetShareUnlock(opens = 1)
        TestSupport.resetNotificationPrompt(subscribed = true)
        val activity = details(101)
        waitFor { text(activity, R.id.movie_title) == "Harbor Lights" && count(activity, R.id.similar_movies_recycler_view) == 2 }
        assertEquals("118 min", text(activity, R.id.movie_runtime))
        assertEquals("Drama • Romance", text(activity, R.id.movie_genres))
        assertEquals(2, count(activity, R.id.trailers_recycler_view))
        assertEquals(2, count(activity, R.id.cast_recycler_view))

        activity.findViewById<android.view.View>(R.id.save_button).performClick()
        assertEquals("In My List", text(activity, R.id.save_button_text))
        assertTrue(MyListManager(activity).isMovieSaved(101))

        activity.findViewById<Button>(R.id.watch_now_button).performClick()
        var player: android.content.Intent? = null
        // The player intent is captured for the next step, and by now the watch is recorded as the
        // single history entry.
        waitFor(Duration.ofMillis(500)) { started(activity, FakePlayerActivity::class.java)?.also { player = it } != null }
        val watched = WatchHistoryManager(activity).getHistory().single()
        assertEquals(101 to "movie", watched.id to watched.mediaType)

        val playerActivity = Robolectric.buildActivity(FakePlayerActivity::class.java, player).setup().get()
        assertEquals(
            "https://vidsrc-embed.ru/embed/movie/101",
            shadowOf(playerActivity.findViewById<WebView>(R.id.player_webview)).lastLoadedUrl
        )
        // Each popup the page opens replaces the previous hidden one.
        val webView = playerActivity.findViewById<WebView>(R.id.player_webview)
        // Two popups are opened, yet the parent ends with two WebViews: the player and the latest
        // hidden popup.
        repeat(2) {
            val popup = Message.obtain(Handler(Looper.getMainLooper())).apply { obj = webView.WebViewTransport() }
            shadowOf(webView).webChromeClient.onCreateWindow(webView, false, false, popup)
        }
        assertEquals(2, (webView.parent as ViewGroup).children.count { it is WebView })
    }

    @Test
    fun watchNowAsksToSubscribeUntilTheUserDoes() {
        TestSupport.resetShareUnlock(opens = 1)
        TestSupport.resetNotificationPrompt(subscribed = false)
        val activity = details(101)
        waitFor { text(activity, R.id.movie_title) == "Harbor Lights" }
        val watchNow = activity.findViewById<Button>(R.id.watch_now_button)
        // Without a subscription, the click shows the prompt instead of starting the player.
        watchNow.performClick()
        val prompt = ShadowDialog.getLatestDialog() as NotificationPromptDialog
        assertEquals(null, started(activity, FakePlayerActivity::class.java))

        prompt.findViewById<Button>(R.id.notify_yes_button).performClick()
        assertTrue(NotificationPromptManager.isSubscribed())
        waitFor(Duration.ofMillis(500)) { started(activity, FakePlayerActivity::class.java) != null }

        // Once subscribed, a second click starts the player with no new dialog, so the latest
        // dialog is still the first prompt.
        watchNow.performClick()
        waitFor(Duration.ofMillis(500)) { started(activity, FakePlayerActivity::class.java) != null }
        assertTrue(ShadowDialog.getLatestDialog() === prompt)
    }

    @Test
    fun lockedWatchNowAsksForThreeSharesFirst() {
        // With opens = 2, Watch now is locked behind the share dialog.
        TestSupport.resetShareUnlock(opens = 2)
        TestSupport.resetNotificationPrompt(subscribed = true)
        val activity = details(102)
        waitFor { text(activity, R.id.movie_title) == "Iron Meridian" }
        activity.findViewById<Button>(R.id.watch_now_button).performClick()
        val dialog = ShadowDialog.getLatestDialog() as ShareToUnlockDialog
        val share = dialog.findViewById<Button>(R.id.share_button)
        share.performClick()
        assertEquals("1 of 3 shares", dialog.findViewById<TextView>(R.id.share_progress_text).text.toString())
        assertEquals(null, started(activity, FakePlayerActivity::class.java))
        // The third share unlocks playback, and the player starts without another click.
        share.performClick()
        share.performClick()
        assertTrue(ShareUnlockManager.isUnlocked())
        waitFor(Duration.ofMillis(500)) { started(activity, FakePlayerActivity::class.java) != null }
    }

    @Test
    fun castOpensCreditsAndAnUnknownMovieShowsTheError() {
        val activity = details(101)
        waitFor { count(activity, R.id.cast_recycler_view) == 2 }
        TestSupport.items(activity.findViewById(R.id.cast_recycler_view))[0].performClick()
        val credits = started(activity, PersonCreditsActivity::class.java)!!
        assertEquals(1 to "Elena Ward", credits.getIntExtra("person_id", -1) to credits.getStringExtra("person_name"))

        // The stub answers id 999 with 404, which request turns into the toast text checked below.
        details(999)
        waitFor { ShadowToast.getTextOfLatestToast() == "Could not load (error 404)" }
    }
}
