/*
 * Robolectric tests of the person credits screen against the stub server. A person with credits
 * gets movie and series lists and no empty text. Id 7, which has no credits, and unknown id 999
 * both get the empty text and no movies heading.
 */
package com.ixleno.boxmovie

import android.view.View
import com.ixleno.boxmovie.TestSupport.launch
import com.ixleno.boxmovie.TestSupport.titles
import com.ixleno.boxmovie.TestSupport.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PersonCreditsActivityTest {

    @Before
    fun setUp() = TestSupport.startStubServer()

    /**
     * Both extras are set; the name is the same for every id.
     */
    private fun credits(id: Int) = launch(PersonCreditsActivity::class.java) {
        putExtra("person_id", id)
        putExtra("person_name", "Elena Ward")
    }

    @Test
    fun listsMoviesByPopularityAndShows() {
        val activity = credits(1)
        waitFor { titles(activity.findViewById(R.id.movies_recycler_view)).size == 3 }
        // The movie order must match exactly; the wait above only checks the count.
        assertEquals(listOf("Iron Meridian", "Harbor Lights", "Harbor Lights II"), titles(activity.findViewById(R.id.movies_recycler_view)))
        assertEquals(listOf("Kitchen Rules"), titles(activity.findViewById(R.id.series_recycler_view)))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.empty_text).visibility)
    }

    @Test
    fun noCreditsAndUnknownPersonShowTheEmptyText() {
        for (id in listOf(7, 999)) {
            val activity = credits(id)
            waitFor { activity.findViewById<View>(R.id.empty_text).visibility == View.VISIBLE }
            assertEquals(View.GONE, activity.findViewById<View>(R.id.movies_section_title).visibility)
        }
    }
}
