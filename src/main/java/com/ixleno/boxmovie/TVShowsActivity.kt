/*
 * The TV list screen that the bottom navigation opens: popular shows from TVShowsViewModel in a
 * two-column grid. A tap goes through an interstitial and opens TVShowDetailsActivity.
 */
package com.ixleno.boxmovie

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixleno.boxmovie.ui.adapter.TVShowsAdapter
import com.ixleno.boxmovie.ui.viewmodel.TVShowsViewModel

/**
 * Unlike My List, this screen gets its data from a ViewModel and only shows what it publishes.
 */
class TVShowsActivity : BaseActivity() {

    /**
     * by viewModels() gives a ViewModel scoped to this activity that outlives a rotation, so the
     * loaded list survives a configuration change.
     */
    private val viewModel: TVShowsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_tv_shows)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // The adapter is local because only the observer below and its own click lambda need it.
        val tvShowsAdapter = TVShowsAdapter({ show ->
            AdsManager.showInterstitial(this) {
                startActivity(Intent(this, TVShowDetailsActivity::class.java).putExtra("tv_show_id", show.id))
            }
        })
        val recyclerView = findViewById<RecyclerView>(R.id.tv_shows_recycler_view)
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        recyclerView.adapter = tvShowsAdapter
        val loadingProgress = findViewById<ProgressBar>(R.id.loading_progress)

        // Each observer is tied to this activity's lifecycle, so updates reach the views only
        // while the activity is started and stop when it is destroyed.
        viewModel.tvShows.observe(this) { tvShowsAdapter.submitList(it) }
        viewModel.isLoading.observe(this) { loadingProgress.visibility = if (it) View.VISIBLE else View.GONE }
        // A null error means there is nothing to report, so no toast is shown.
        viewModel.error.observe(this) { error ->
            error?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
        }
        setupBottomNavigation(R.id.nav_tv, R.id.tv_underline_nav, R.id.tv_icon)

        AdsManager.initialize(this)
        AdsManager.prepareInterstitial(this)
        // The load is asked for last, once the observers and the interstitial are in place.
        viewModel.loadPopularTVShows()
    }
}
