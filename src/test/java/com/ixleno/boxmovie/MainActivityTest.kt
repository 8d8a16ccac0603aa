/*
 * Robolectric tests of the home screen against the stub server: accepting the terms, loading the
 * popular and top-rated categories, searching, and opening a movie. Others check that the TV tab
 * starts the TV screen, that rejecting the terms finishes the activity, and that a blocked app
 * config finishes it and leads to the redirect screen.
 */
package com.ixleno.boxmovie

import android.content.DialogInterface
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.app.AlertDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() = TestSupport.startStubServer()

    private fun grid(activity: MainActivity) = activity.findViewById<RecyclerView>(R.id.category_headers_recycler_view)

    @Test
    fun showsCategoriesAndSearchFromTheServer() {
        // The terms dialog shows on first launch; pressing its positive button records acceptance,
        // which the wait then confirms.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitFor { TermsDialog.hasAcceptedTerms(activity) }

        // Expected in the order the stub server's popular list gives.
        val popular = listOf("Iron Meridian", "Harbor Lights", "Harbor Lights II", "Night Courier", "Frostline")
        TestSupport.waitFor { TestSupport.titles(grid(activity)) == popular }
        println("MainActivity shows: " + TestSupport.titles(grid(activity)))

        val categories = activity.findViewById<RecyclerView>(R.id.categories_recycler_view)
        // The categories list is given a size and a layout so its child views exist; child 2 is
        // the top-rated category.
        categories.measure(0, 0); categories.layout(0, 0, 2000, 200)
        categories.getChildAt(2).performClick()
        val topRated = listOf("The Quiet Orchard", "Frostline", "Harbor Lights", "Laughing Matter")
        TestSupport.waitFor { TestSupport.titles(grid(activity)) == topRated }

        val search = activity.findViewById<EditText>(R.id.search_edit_text)
        search.setText("harbor")
        TestSupport.waitFor { TestSupport.titles(grid(activity)) == listOf("Harbor Lights", "Harbor Lights II") }
        // Clearing the search brings back the category chosen before, not the popular list.
        search.setText("")
        TestSupport.waitFor { TestSupport.titles(grid(activity)) == topRated }

        grid(activity).getChildAt(0).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MovieDetailsActivity::class.java.name, next.component?.className)
        // The first card of the top-rated list is movie 103.
        assertEquals(103, next.getIntExtra("movie_id", -1))
    }

    @Test
    fun rejectingTheTermsClosesTheAppAndNavigationOpensTv() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        activity.findViewById<android.view.View>(R.id.nav_tv).performClick()
        assertEquals(TVShowsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // Returning through stop and restart must reset the nav underline to movies.
        controller.pause().stop().restart().start().resume()
        assertTrue(activity.findViewById<android.view.View>(R.id.movies_underline_nav).isShown)
        assertEquals(android.view.View.GONE, activity.findViewById<android.view.View>(R.id.tv_underline_nav).visibility)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The terms were never accepted in this test, so the dialog is still there to reject.
        TestSupport.waitFor { activity.isFinishing }
    }

    @Test
    fun aBlockedAppSendsTheUserToTheNewPackage() {
        // Reaches AdsControlManager's private config by reflection, to swap in a copy whose app
        // status is blocked with a new package.
        val field = AdsControlManager::class.java.getDeclaredField("config").apply { isAccessible = true }
        val config = field.get(AdsControlManager) as com.ixleno.boxmovie.utils.AppConfig
        field.set(AdsControlManager, config.copy(appStatus = config.appStatus.copy(blocked = "on", newPackage = "com.example.next")))
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // A blocked config makes MainActivity finish during setup.
            assertTrue(activity.isFinishing)
            val redirect = TestSupport.launch(AppRedirectActivity::class.java)
            redirect.findViewById<android.widget.Button>(R.id.redirect_button).performClick()
            assertEquals("market://details?id=com.example.next", shadowOf(redirect).nextStartedActivity.dataString)
        } finally {
            // Restored in finally because AdsControlManager is a singleton object, and its config
            // would otherwise carry into later tests in the same run.
            field.set(AdsControlManager, config)
        }
    }
}
