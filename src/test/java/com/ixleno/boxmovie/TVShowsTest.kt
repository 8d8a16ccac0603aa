/*
 * Robolectric tests of the TV screens against the stub server. The list test taps a genre chip
 * inside the second card and expects the show details screen for that card's id. The details test
 * loads show 201, switches to the second season and plays its second episode, checking the player
 * extras and the history entry.
 */
package com.ixleno.boxmovie

import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixleno.boxmovie.TestSupport.items
import com.ixleno.boxmovie.TestSupport.launch
import com.ixleno.boxmovie.TestSupport.started
import com.ixleno.boxmovie.TestSupport.titles
import com.ixleno.boxmovie.TestSupport.waitFor
import com.ixleno.boxmovie.data.local.WatchHistoryManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TVShowsTest {

    @Before
    fun setUp() = TestSupport.startStubServer()

    @Test
    fun listsShowsAndOpensOne() {
        val activity = launch(TVShowsActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.tv_shows_recycler_view)
        waitFor { titles(list) == listOf("Tidewater", "Starboard", "Kitchen Rules") }
        // A tap on a genre chip falls through to the card, as no caller listens for genres.
        val card = items(list)[1]
        val chip = card.findViewById<android.view.ViewGroup>(R.id.movie_genres_container).getChildAt(0)
        // Works out the chip's position inside the card by adding each view's left and top up the
        // parent chain, plus 1 pixel to land inside the chip.
        var x = 1f; var y = 1f; var view: android.view.View = chip
        while (view !== card) { x += view.left; y += view.top; view = view.parent as android.view.View }
        // A down event and an up event at that point, sent to the card, make a tap that starts on
        // the chip.
        for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP)) {
            card.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0))
        }
        waitFor { true }
        assertEquals(202, started(activity, TVShowDetailsActivity::class.java)!!.getIntExtra("tv_show_id", -1))
    }

    @Test
    fun switchesSeasonsAndPlaysAnEpisode() {
        TestSupport.resetShareUnlock(opens = 1)
        TestSupport.resetNotificationPrompt(subscribed = true)
        val activity = launch(TVShowDetailsActivity::class.java) { putExtra("tv_show_id", 201) }
        val episodes = activity.findViewById<RecyclerView>(R.id.episodes_recycler_view)
        // The first season shown holds 3 episodes.
        waitFor { episodes.adapter?.itemCount == 3 }
        assertEquals("Tidewater", activity.findViewById<TextView>(R.id.tv_show_title).text.toString())
        waitFor { titles(activity.findViewById(R.id.similar_tv_shows_recycler_view)) == listOf("Starboard") }
        assertEquals("2 seasons", activity.findViewById<TextView>(R.id.tv_show_seasons).text.toString())

        // Selection 1 is the second season, which holds 2 episodes.
        activity.findViewById<Spinner>(R.id.season_spinner).setSelection(1)
        waitFor { episodes.adapter?.itemCount == 2 }
        items(episodes)[1].performClick()
        var player: android.content.Intent? = null
        waitFor(Duration.ofMillis(500)) { started(activity, FakePlayerActivity::class.java)?.also { player = it } != null }
        // The second episode of season 2 sends the show id, season and episode as 201, 2, 2.
        assertEquals(listOf(201, 2, 2), listOf("movie_id", "season", "episode").map { player!!.getIntExtra(it, -1) })
        val watched = WatchHistoryManager(activity).getHistory().single()
        assertEquals(listOf<Any?>("tv", 2, 2), listOf(watched.mediaType, watched.season, watched.episode))
    }
}
