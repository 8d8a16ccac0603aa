/*
 * Shows a two-column grid of movies from a view model, with a horizontal row of categories, a
 * search field and a bottom navigation bar. onCreate may hand off to a redirect screen and stop
 * early. Otherwise it builds the category list, wires the adapters, observers, search and
 * navigation, prepares an interstitial ad, checks the terms, and then loads the "popular" list.
 * The currentCategory and isSearchMode fields decide which of the view model's LiveData streams
 * may reach the single movies adapter, so each path that changes the content sets them before it
 * asks the view model to load. Category and movie taps go through an interstitial ad, and the ad's
 * completion callback does the real work.
 */
package com.ixleno.boxmovie

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixleno.boxmovie.ui.adapter.CategoriesAdapter
import com.ixleno.boxmovie.ui.adapter.Category
import com.ixleno.boxmovie.ui.adapter.MoviesAdapter
import com.ixleno.boxmovie.ui.viewmodel.MoviesViewModel
import com.ixleno.boxmovie.ui.viewmodel.MoviesViewModelFactory

class MainActivity : BaseActivity() {
    
    private lateinit var moviesRecyclerView: RecyclerView
    private lateinit var categoriesRecyclerView: RecyclerView
    private lateinit var loadingProgress: ProgressBar
    
    /**
     * Built on first access, which is the first observe call in setupObservers. The factory is
     * given this activity.
     */
    private val viewModel: MoviesViewModel by lazy {
        ViewModelProvider(this, MoviesViewModelFactory(this))[MoviesViewModel::class.java]
    }
    
    private lateinit var moviesAdapter: MoviesAdapter
    private lateinit var categoriesAdapter: CategoriesAdapter
    private lateinit var categories: List<Category>
    /**
     * Holds a category id. It must match the Category ids and the branches in
     * loadMoviesByCategory. It starts as "popular" to agree with the initial load at the end of
     * onCreate.
     */
    private var currentCategory = "popular"
    /**
     * While true, only searchResults may update the grid, and every category stream is ignored.
     */
    private var isSearchMode = false
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_main)
        // Edge-to-edge drawing puts content under the system bars, so the root view is padded by
        // their insets. The insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        
        // Check if app is blocked
        if (AdsControlManager.isAppBlocked() && AdsControlManager.getNewPackage().isNotEmpty()) {
            // The redirect happens only when the app is blocked and a new package name is present.
            // The return skips all of the setup below, so the lateinit fields are never assigned
            // on this path.
            val intent = Intent(this, AppRedirectActivity::class.java)
            startActivity(intent)
            finish()
            return
        }
        
        // Initialize categories
        categories = listOf(
            Category("popular", getString(R.string.popular)),
            Category("trending", getString(R.string.trending)),
            Category("top_rated", getString(R.string.top_rated)),
            Category("now_playing", getString(R.string.now_playing))
        )
        
        
        // Setup RecyclerViews
        setupRecyclerViews()
        
        // Setup observers
        setupObservers()
        
        // Setup search
        setupSearch()
        
        // Setup navigation listeners
        setupNavigation()
        
        // Initialize AdsManager and preload Interstitial ad
        AdsManager.initialize(this)
        // Loads an ad ahead of time so that the showInterstitial calls made on category and movie
        // taps have one to show. It is called after initialize.
        AdsManager.prepareInterstitial(this)
        
        // Check and show terms & conditions dialog
        checkAndShowTermsDialog()
        
        // Load initial data
        loadMoviesByCategory("popular")
    }
    
    /**
     * Shows the dialog only when the terms have not yet been accepted. Accepting needs no action
     * because onCreate goes on to load data. Rejecting calls finishAffinity, which finishes every
     * activity in this task.
     */
    private fun checkAndShowTermsDialog() {
        // Check if user has already accepted terms
        if (!TermsDialog.hasAcceptedTerms(this)) {
            // Show terms dialog
            TermsDialog.show(
                this,
                {
                    // User accepted - continue normal flow
                },
                {
                    // User rejected - exit app
                    finishAffinity() // Close app
                }
            )
        }
    }
    
    /**
     * Fills the search field with the query and searches for it
     */
    fun performSearch(query: String) {
        // setText fires the TextWatcher from setupSearch, so afterTextChanged handles the new text
        // before the flag and the search call below run. A non-blank query therefore reaches
        // searchMovies from both places.
        val searchInput = findViewById<EditText>(R.id.search_edit_text)
        searchInput?.setText(query)
        isSearchMode = true
        viewModel.searchMovies(query)
    }
    
    private fun setupRecyclerViews() {
        // Movies RecyclerView (Grid listed)
        moviesRecyclerView = findViewById(R.id.category_headers_recycler_view)
        
        // Categories RecyclerView (Horizontal)
        categoriesRecyclerView = findViewById(R.id.categories_recycler_view)
        // The progress bar and moviesRecyclerView swap visibility in the isLoading observer.
        loadingProgress = findViewById(R.id.loading_progress)

        // Categories adapter
        categoriesAdapter = CategoriesAdapter(categories) { category ->
            // Show interstitial ad when category is clicked
            AdsManager.showInterstitial(this) {
                // After an ad, load category data
                isSearchMode = false
                // currentCategory is set before the load so that the matching observer's gate
                // passes when data arrives. The search text is left as it is.
                currentCategory = category.id
                loadMoviesByCategory(category.id)
            }
        }
        categoriesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        categoriesRecyclerView.adapter = categoriesAdapter
        
        // Movies adapter
        moviesAdapter = MoviesAdapter({ movie ->
            // Show interstitial ad when a movie is clicked
            AdsManager.showInterstitial(this) {
                // After the ad, open the movie details screen
                val intent = Intent(this, MovieDetailsActivity::class.java).apply {
                    // Passes only the movie's id, under the key "movie_id".
                    putExtra("movie_id", movie.id)
                }
                startActivity(intent)
            }
        })
        // Two columns.
        val gridLayoutManager = GridLayoutManager(this, 2)
        moviesRecyclerView.layoutManager = gridLayoutManager
        moviesRecyclerView.adapter = moviesAdapter
    }
    
    private fun loadMoviesByCategory(category: String) {
        // An id with no branch here starts no load, and the grid keeps its current list.
        when (category) {
            "popular" -> viewModel.loadPopularMovies()
            "trending" -> viewModel.loadTrendingMovies()
            "top_rated" -> viewModel.loadTopRatedMovies()
            "now_playing" -> viewModel.loadNowPlayingMovies()
        }
    }
    
    /**
     * Each category stream submits its list only when it matches currentCategory and no search is
     * active. For example, if the user picks "trending" while "popular" is still loading, the
     * later popular emission fails its gate and does not overwrite the grid. The observers are
     * tied to this activity's lifecycle.
     */
    private fun setupObservers() {
        viewModel.popularMovies.observe(this) { movies ->
            if (currentCategory == "popular" && !isSearchMode) {
                moviesAdapter.submitList(movies)
            }
        }
        
        viewModel.trendingMovies.observe(this) { movies ->
            if (currentCategory == "trending" && !isSearchMode) {
                moviesAdapter.submitList(movies)
            }
        }
        
        viewModel.topRatedMovies.observe(this) { movies ->
            if (currentCategory == "top_rated" && !isSearchMode) {
                moviesAdapter.submitList(movies)
            }
        }
        
        viewModel.nowPlayingMovies.observe(this) { movies ->
            if (currentCategory == "now_playing" && !isSearchMode) {
                moviesAdapter.submitList(movies)
            }
        }
        
        // Submits search results whenever search mode is on, whatever the current category is.
        viewModel.searchResults.observe(this) { movies ->
            if (isSearchMode) {
                moviesAdapter.submitList(movies)
            }
        }
        
        // One shared flag covers every kind of load. The grid is hidden, not cleared, while any
        // request is in flight.
        viewModel.isLoading.observe(this) { isLoading ->
            if (isLoading) {
                loadingProgress.visibility = View.VISIBLE
                moviesRecyclerView.visibility = View.GONE
            } else {
                loadingProgress.visibility = View.GONE
                moviesRecyclerView.visibility = View.VISIBLE
            }
        }
        
        // A null error value shows no toast.
        viewModel.error.observe(this) { error ->
            error?.let {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }
        }
    }
    
    /**
     * Searches on every text change, not only on submit.
     */
    private fun setupSearch() {
        val searchInput = findViewById<EditText>(R.id.search_edit_text)
        
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable becomes the empty string. Trimming makes a query of only spaces
                // count as empty.
                val query = s?.toString()?.trim() ?: ""
                if (query.isNotEmpty()) {
                    isSearchMode = true
                    // Typing "ab" sends "a" and then "ab", so the observer shows whichever
                    // searchResults value the view model emits last.
                    viewModel.searchMovies(query)
                } else {
                    isSearchMode = false
                    // Clearing the field leaves search mode and reloads the last chosen category,
                    // so the grid returns to it.
                    loadMoviesByCategory(currentCategory)
                }
            }
            
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        
        // Returns true for any editor action and so consumes it. A blank query does nothing here,
        // because the TextWatcher has already restored the category list.
        searchInput.setOnEditorActionListener { _, _, _ ->
            val query = searchInput.text.toString().trim()
            if (query.isNotEmpty()) {
                isSearchMode = true
                viewModel.searchMovies(query)
            }
            true
        }
    }
    
    /**
     * The five items are looked up once. The click handlers and the isAIMode observer capture
     * these references.
     */
    private fun setupNavigation() {
        val navMovies = findViewById<View>(R.id.nav_movies)
        val navTv = findViewById<View>(R.id.nav_tv)
        val navMyList = findViewById<View>(R.id.nav_my_list)
        val navHistory = findViewById<View>(R.id.nav_history)
        val navSettings = findViewById<View>(R.id.nav_settings)
        
        // Observe AIMode and hide TV/History/MyList if AI mode is detected
        viewModel.isAIMode.observe(this) { isAIMode ->
            if (isAIMode) {
                navTv.visibility = View.GONE
                navHistory.visibility = View.GONE
                navMyList.visibility = View.GONE
                android.util.Log.d("MainActivity", "TV/History/MyList hidden - AI Movie mode detected")
            } else {
                navTv.visibility = View.VISIBLE
                navHistory.visibility = View.VISIBLE
                navMyList.visibility = View.VISIBLE
                android.util.Log.d("MainActivity", "All nav items visible - TMDB mode")
            }
        }
        
        // Movies nav (current screen)
        navMovies.setOnClickListener {
            // Only updates the highlight, because this activity already shows movies.
            selectNavItem(navMovies)
        }
        
        // TV & Series nav
        navTv.setOnClickListener {
            selectNavItem(navTv)
            // Starts the new screen without finishing this one, so Back returns here, where
            // onResume highlights Movies again.
            val intent = Intent(this, TVShowsActivity::class.java)
            startActivity(intent)
        }
        
        // My List nav
        navMyList.setOnClickListener {
            selectNavItem(navMyList)
            val intent = Intent(this, MyListActivity::class.java)
            startActivity(intent)
        }
        
        // History nav
        navHistory.setOnClickListener {
            selectNavItem(navHistory)
            val intent = Intent(this, HistoryActivity::class.java)
            startActivity(intent)
        }
        
        // Settings nav
        navSettings.setOnClickListener {
            selectNavItem(navSettings)
            val intent = Intent(this, SettingsActivity::class.java)
            startActivity(intent)
        }
        
        // Select movies by default
        selectNavItem(navMovies)
    }
    
    /**
     * First resets all five items, then highlights the chosen one. Each elvis chain returns the
     * first matching child found inside selectedItem. For navTv, the lookup for
     * movies_underline_nav finds nothing inside it, so the chain falls through to
     * tv_underline_nav.
     */
    private fun selectNavItem(selectedItem: View) {
        // Reset all items
        resetNavItem(findViewById(R.id.nav_movies))
        resetNavItem(findViewById(R.id.nav_tv))
        resetNavItem(findViewById(R.id.nav_my_list))
        resetNavItem(findViewById(R.id.nav_history))
        resetNavItem(findViewById(R.id.nav_settings))
        
        // Show underline and change color for selected item
        // Try to find any underline view (movies, tv, etc.)
        val underline = selectedItem.findViewById<View>(R.id.movies_underline_nav)
            ?: selectedItem.findViewById(R.id.tv_underline_nav)
            ?: selectedItem.findViewById(R.id.my_list_underline_nav)
            ?: selectedItem.findViewById(R.id.history_underline_nav)
            ?: selectedItem.findViewById(R.id.settings_underline_nav)
        // Stays null when the item contains none of the five underline ids, and then nothing is
        // shown.
        if (underline != null) {
            underline.isVisible = true
        }
        
        // Change icon color to the primary color
        // Try to find any icon view (movies, tv, etc.)
        val icon = selectedItem.findViewById<ImageView>(R.id.movies_icon)
            ?: selectedItem.findViewById(R.id.tv_icon)
            ?: selectedItem.findViewById(R.id.my_list_icon)
            ?: selectedItem.findViewById(R.id.history_icon)
            ?: selectedItem.findViewById(R.id.settings_icon)
        if (icon != null) {
            // Tints the icon with R.color.primary, while resetNavItem tints icons white.
            icon.setColorFilter(getColor(R.color.primary))
        }
    }
    
    /**
     * Safe calls skip ids that this item does not contain, so the same five lookups work for every
     * nav item.
     */
    private fun resetNavItem(navItem: View) {
        // Hide underline (check all possible underlines)
        navItem.findViewById<View>(R.id.movies_underline_nav)?.isVisible = false
        navItem.findViewById<View>(R.id.tv_underline_nav)?.isVisible = false
        navItem.findViewById<View>(R.id.my_list_underline_nav)?.isVisible = false
        navItem.findViewById<View>(R.id.history_underline_nav)?.isVisible = false
        navItem.findViewById<View>(R.id.settings_underline_nav)?.isVisible = false
        
        // Change icon color to white (check all possible icons)
        navItem.findViewById<ImageView>(R.id.movies_icon)?.setColorFilter(getColor(R.color.white))
        navItem.findViewById<ImageView>(R.id.tv_icon)?.setColorFilter(getColor(R.color.white))
        navItem.findViewById<ImageView>(R.id.my_list_icon)?.setColorFilter(getColor(R.color.white))
        navItem.findViewById<ImageView>(R.id.history_icon)?.setColorFilter(getColor(R.color.white))
        navItem.findViewById<ImageView>(R.id.settings_icon)?.setColorFilter(getColor(R.color.white))
    }
    
    
    override fun onResume() {
        super.onResume()
        // Back from another tab lands here, so Movies is the highlighted item again.
        selectNavItem(findViewById(R.id.nav_movies))
    }
}
