/*
 * Shows one person's film and series credits in two grids of two columns. onCreate reads the
 * person id and name from the launching Intent and closes at once if the id is missing. Otherwise
 * it binds views, builds both adapters and starts loadCredits. loadCredits fetches the combined
 * credits, splits the cast entries by media type, removes duplicates, orders them by popularity
 * and hands each list to its adapter. Every click that leaves the screen passes its navigation as
 * a callback to AdsManager.showInterstitial.
 */
package com.ixleno.boxmovie

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixleno.boxmovie.data.api.ApiClient
import com.ixleno.boxmovie.ui.adapter.MoviesAdapter
import com.ixleno.boxmovie.ui.adapter.TVShowsAdapter
import kotlinx.coroutines.launch

class PersonCreditsActivity : BaseActivity() {
    
    private lateinit var moviesAdapter: MoviesAdapter
    private lateinit var tvShowsAdapter: TVShowsAdapter
    private lateinit var progressBar: ProgressBar
    private lateinit var emptyText: TextView
    private lateinit var movieSectionTitle: TextView
    private lateinit var seriesSectionTitle: TextView
    
    /**
     * Keys that callers put on the launching Intent; EXTRA_PERSON_ID must be an Int extra.
     */
    companion object {
        const val EXTRA_PERSON_ID = "person_id"
        const val EXTRA_PERSON_NAME = "person_name"
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_person_credits)
        
        // -1 is the default when the extra is absent, so it marks "no person"; a stored id of -1
        // is treated the same way.
        val personId = intent.getIntExtra(EXTRA_PERSON_ID, -1)
        val personName = intent.getStringExtra(EXTRA_PERSON_NAME).orEmpty()
        
        // Returning right after finish() means no views are bound and no request is made.
        if (personId == -1) {
            Toast.makeText(this, R.string.artist_no_results, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        
        AdsManager.initialize(this)
        AdsManager.prepareInterstitial(this)
        
        // A missing or blank name falls back to the generic credits title.
        findViewById<TextView>(R.id.person_name).text = personName.ifBlank {
            getString(R.string.artist_credits_title)
        }
        
        findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            AdsManager.showInterstitial(this) {
                finish()
            }
        }
        
        // Order matters: loadCredits uses progressBar, emptyText and both adapters, so bindViews
        // and setupLists must assign these lateinit fields first.
        bindViews()
        setupLists()
        loadCredits(personId)
    }
    
    private fun bindViews() {
        progressBar = findViewById(R.id.loading_progress)
        emptyText = findViewById(R.id.empty_text)
        movieSectionTitle = findViewById(R.id.movies_section_title)
        seriesSectionTitle = findViewById(R.id.series_section_title)
    }
    
    private fun setupLists() {
        val moviesRecyclerView = findViewById<RecyclerView>(R.id.movies_recycler_view)
        moviesRecyclerView.layoutManager = GridLayoutManager(this, 2)
        moviesRecyclerView.isNestedScrollingEnabled = false
        moviesAdapter = MoviesAdapter({ movie ->
            AdsManager.showInterstitial(this) {
                val intent = Intent(this, MovieDetailsActivity::class.java)
                intent.putExtra("movie_id", movie.id)
                startActivity(intent)
            }
        })
        moviesRecyclerView.adapter = moviesAdapter
        
        val seriesRecyclerView = findViewById<RecyclerView>(R.id.series_recycler_view)
        seriesRecyclerView.layoutManager = GridLayoutManager(this, 2)
        seriesRecyclerView.isNestedScrollingEnabled = false
        tvShowsAdapter = TVShowsAdapter({ show ->
            AdsManager.showInterstitial(this) {
                val intent = Intent(this, TVShowDetailsActivity::class.java)
                intent.putExtra("tv_show_id", show.id)
                startActivity(intent)
            }
        })
        seriesRecyclerView.adapter = tvShowsAdapter
    }
    
    /**
     * Runs in lifecycleScope, so the coroutine is tied to this activity's lifecycle. An empty key,
     * an unsuccessful response and a thrown exception all end in showEmptyState, and finally hides
     * the spinner in every case.
     */
    private fun loadCredits(personId: Int) {
        lifecycleScope.launch {
            progressBar.visibility = View.VISIBLE
            emptyText.visibility = View.GONE
            
            try {
                val key = AdsControlManager.getTmdbApiKey()
                if (key.isNotEmpty()) {
                    val response = ApiClient.apiService.getPersonCombinedCredits(personId, key)
                    if (response.isSuccessful) {
                        // A null body or a null cast list becomes an empty list, which leads to
                        // the empty state below.
                        val credits = response.body()?.cast.orEmpty()
                        
                        // Movies need mediaType "movie" and a non-blank title, falling back to
                        // name. distinctBy keeps the first entry per id in response order, before
                        // sorting. A missing popularity sorts as 0.0, so scores 12.5, null and 3.0
                        // come out as 12.5, 3.0, null.
                        val movies = credits
                            .filter { it.mediaType == "movie" && !(it.title ?: it.name).isNullOrBlank() }
                            .distinctBy { it.id }
                            .sortedByDescending { it.popularity ?: 0.0 }
                            .map { it.toMovie() }
                        
                        // Series go through the same steps but check name before title.
                        val tvShows = credits
                            .filter { it.mediaType == "tv" && !(it.name ?: it.title).isNullOrBlank() }
                            .distinctBy { it.id }
                            .sortedByDescending { it.popularity ?: 0.0 }
                            .map { it.toTVShow() }
                        
                        moviesAdapter.submitList(movies)
                        tvShowsAdapter.submitList(tvShows)
                        
                        // Each heading is hidden when its list is empty, so a person with only
                        // series shows just the series heading.
                        movieSectionTitle.visibility = if (movies.isEmpty()) View.GONE else View.VISIBLE
                        seriesSectionTitle.visibility = if (tvShows.isEmpty()) View.GONE else View.VISIBLE
                        
                        // emptyText was hidden when loading began, so here it reappears only when
                        // both lists came back empty.
                        if (movies.isEmpty() && tvShows.isEmpty()) {
                            showEmptyState()
                        }
                    } else {
                        showEmptyState()
                    }
                } else {
                    showEmptyState()
                }
            } catch (e: Exception) {
                showEmptyState()
            } finally {
                progressBar.visibility = View.GONE
            }
        }
    }
    
    /**
     * Hides both headings and shows the message, but leaves the adapters' lists unchanged.
     */
    private fun showEmptyState() {
        movieSectionTitle.visibility = View.GONE
        seriesSectionTitle.visibility = View.GONE
        emptyText.visibility = View.VISIBLE
    }
}
