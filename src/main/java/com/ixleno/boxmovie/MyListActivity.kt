/*
 * Shows the movies and shows saved in My List, each in a two-column grid under its heading, or a
 * message when nothing is saved. The lists are read again on resume, so a title removed on a
 * details screen is gone on return. A tap goes through an interstitial and opens the details.
 */
package com.ixleno.boxmovie

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixleno.boxmovie.data.local.MyListManager
import com.ixleno.boxmovie.ui.adapter.MoviesAdapter
import com.ixleno.boxmovie.ui.adapter.TVShowsAdapter

/**
 * Both lists come from MyListManager, which reads SharedPreferences on every call, so this screen
 * keeps no copy of its own and refills its adapters in onResume.
 */
class MyListActivity : BaseActivity() {

    /**
     * Created in onCreate and first used in onResume, which the activity lifecycle always runs
     * after onCreate, so lateinit is always set by then.
     */
    private lateinit var myListManager: MyListManager
    private lateinit var moviesAdapter: MoviesAdapter
    private lateinit var tvShowsAdapter: TVShowsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_my_list)
        // enableEdgeToEdge lets content draw under the status and navigation bars, so the root is
        // padded by their insets; returning the insets unconsumed lets child views see them as
        // well.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        myListManager = MyListManager(this)

        // The details screen starts only from the interstitial's callback, with the movie id under
        // the key "movie_id".
        moviesAdapter = MoviesAdapter({ movie ->
            AdsManager.showInterstitial(this) {
                startActivity(Intent(this, MovieDetailsActivity::class.java).putExtra("movie_id", movie.id))
            }
        })
        // Same flow for shows, but the id goes under "tv_show_id".
        tvShowsAdapter = TVShowsAdapter({ show ->
            AdsManager.showInterstitial(this) {
                startActivity(Intent(this, TVShowDetailsActivity::class.java).putExtra("tv_show_id", show.id))
            }
        })
        findViewById<RecyclerView>(R.id.movies_recycler_view).apply {
            layoutManager = GridLayoutManager(this@MyListActivity, 2)
            adapter = moviesAdapter
        }
        findViewById<RecyclerView>(R.id.series_recycler_view).apply {
            layoutManager = GridLayoutManager(this@MyListActivity, 2)
            adapter = tvShowsAdapter
        }
        setupBottomNavigation(R.id.nav_my_list, R.id.my_list_underline_nav, R.id.my_list_icon)

        // The interstitial is prepared here, before any tap can ask showInterstitial for it.
        AdsManager.initialize(this)
        AdsManager.prepareInterstitial(this)
    }

    override fun onResume() {
        super.onResume()
        // Fresh reads on each resume pick up saves and removals made elsewhere; submitList lets
        // MoviesAdapter diff by id, so unchanged cards are not rebound.
        val movies = myListManager.getSavedMovies()
        val tvShows = myListManager.getSavedTVShows()
        moviesAdapter.submitList(movies)
        tvShowsAdapter.submitList(tvShows)
        // Each heading follows only its own section, and the empty text shows only when both are
        // empty: with 0 movies and 3 shows, the movies heading and the empty text are gone and the
        // series heading shows.
        findViewById<View>(R.id.movies_section_title).visibility = if (movies.isEmpty()) View.GONE else View.VISIBLE
        findViewById<View>(R.id.series_section_title).visibility = if (tvShows.isEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.empty_state_text).visibility =
            if (movies.isEmpty() && tvShows.isEmpty()) View.VISIBLE else View.GONE
    }
}
