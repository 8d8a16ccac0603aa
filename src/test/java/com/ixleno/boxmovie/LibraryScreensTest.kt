/*
 * Robolectric tests of the screens built on locally stored data: the saved list, the watch history
 * with its completion tabs, and the settings screen. Data is written through MyListManager and
 * WatchHistoryManager before the activity launches, then read back both from the views and from
 * the managers. The settings test walks the rating dialog into its feedback step, opens the terms
 * and privacy dialogs, and switches the language twice, checking the locale of a freshly launched
 * activity each time.
 */
package com.ixleno.boxmovie

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.ixleno.boxmovie.TestSupport.items
import com.ixleno.boxmovie.TestSupport.launch
import com.ixleno.boxmovie.TestSupport.titles
import com.ixleno.boxmovie.TestSupport.waitFor
import com.ixleno.boxmovie.data.local.MyListManager
import com.ixleno.boxmovie.data.local.WatchHistoryItem
import com.ixleno.boxmovie.data.local.WatchHistoryManager
import com.ixleno.boxmovie.data.model.Movie
import com.ixleno.boxmovie.data.model.TVShow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LibraryScreensTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun myListShowsSavedTitlesOrTheEmptyText() {
        // Launched before anything is saved, so only the empty text can show.
        val empty = launch(MyListActivity::class.java)
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.empty_state_text).visibility)

        MyListManager(app).saveMovie(Movie(101, "Harbor Lights"))
        MyListManager(app).saveTVShow(TVShow(201, "Tidewater"))
        // A second launch reads the two saved titles, one into each list.
        val activity = launch(MyListActivity::class.java)
        assertEquals(listOf("Harbor Lights"), titles(activity.findViewById(R.id.movies_recycler_view)))
        assertEquals(listOf("Tidewater"), titles(activity.findViewById(R.id.series_recycler_view)))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.empty_state_text).visibility)
    }

    @Test
    fun historyKeepsTheLatestEpisodeAndFiltersByCompletion() {
        val history = WatchHistoryManager(app)
        history.addToHistory(WatchHistoryItem(101, "Harbor Lights", null, "movie", 1))
        history.addToHistory(WatchHistoryItem(201, "Tidewater", null, "tv", 2, season = 1, episode = 2))
        // The second Tidewater entry shares id 201 with the first, so the history holds two rows,
        // and the Tidewater row shows the later season 2, episode 1.
        history.addToHistory(WatchHistoryItem(201, "Tidewater", null, "tv", 3, season = 2, episode = 1))

        val activity = launch(HistoryActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.history_recycler_view)
        val first = items(list)
        assertEquals(2, first.size)
        assertEquals("Season 2 · Episode 1", first[0].findViewById<TextView>(R.id.history_item_info).text.toString())
        // Marking Tidewater completed moves id 201 to the completed history, which the next lines
        // check both in the store and in the list.
        first[0].findViewById<Button>(R.id.completed_button).performClick()

        activity.findViewById<TextView>(R.id.tab_completed).performClick()
        assertEquals(listOf(201), history.getCompletedHistory().map { it.id })
        waitFor { items(list).size == 1 }
        // The not-completed tab now leaves only the movie, Harbor Lights.
        activity.findViewById<TextView>(R.id.tab_not_completed).performClick()
        waitFor { items(list).map { it.findViewById<TextView>(R.id.history_item_title).text.toString() } == listOf("Harbor Lights") }
        // Completing the last in-progress item empties the tab, so the empty text appears with its
        // in-progress wording.
        items(list)[0].findViewById<Button>(R.id.completed_button).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empty_state_text).visibility)
        assertEquals("No items in progress", activity.findViewById<TextView>(R.id.empty_state_text).text.toString())
    }

    @Test
    fun settingsRatesWithFeedbackShowsTermsAndPrivacyAndChangesLanguage() {
        val activity = launch(SettingsActivity::class.java)
        assertEquals("Version 1.0.2 (3)", activity.findViewById<TextView>(R.id.app_version_text).text.toString())

        activity.findViewById<View>(R.id.rate_us_item).performClick()
        // Two stars leads to a feedback dialog; the wait allows up to 100 ms for that dialog to
        // appear.
        ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.star_2).performClick()
        waitFor(Duration.ofMillis(100)) { ShadowDialog.getLatestDialog().findViewById<View>(R.id.feedback_input) != null }
        val feedback = ShadowDialog.getLatestDialog()
        // Submitting with an empty field only shows a toast. The feedback is recorded after text
        // is entered, ending with the star count and the text.
        feedback.findViewById<Button>(R.id.submit_button).performClick()
        assertEquals("Please enter your feedback", ShadowToast.getTextOfLatestToast())
        feedback.findViewById<TextInputEditText>(R.id.feedback_input).setText("Too slow")
        feedback.findViewById<Button>(R.id.submit_button).performClick()
        assertTrue(FeedbackManager.getAllFeedback().endsWith("Rating: 2 stars - Too slow"))

        activity.findViewById<View>(R.id.terms_conditions_item).performClick()
        val terms = ShadowDialog.getLatestDialog() as AlertDialog
        // Each dialog's message must equal its string resource exactly.
        assertEquals(activity.getString(R.string.terms_content), terms.findViewById<TextView>(android.R.id.message)!!.text.toString())
        terms.dismiss()
        activity.findViewById<View>(R.id.privacy_policy_item).performClick()
        val privacy = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.privacy_policy_content), privacy.findViewById<TextView>(android.R.id.message)!!.text.toString())
        privacy.dismiss()

        // Picking Spanish stores es. The locale applies to activities launched afterwards, which
        // the new launch checks.
        pickLanguage(activity, LanguageManager.Language.SPANISH)
        assertEquals("es", LanguageManager.getSavedLanguage(activity))
        val spanish = launch(SettingsActivity::class.java)
        assertEquals("es", spanish.resources.configuration.locales[0].language)
        pickLanguage(spanish, LanguageManager.Language.ENGLISH)
        assertEquals("en", launch(SettingsActivity::class.java).resources.configuration.locales[0].language)
    }

    /**
     * Clicks the dialog row at the enum's ordinal, so this relies on the dialog listing languages
     * in the enum's order.
     */
    private fun pickLanguage(settings: SettingsActivity, language: LanguageManager.Language) {
        settings.findViewById<View>(R.id.language_item).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, language.ordinal, 0)
    }
}
