/*
 * Shows the details screen for one TV show, whose id comes in the "tv_show_id" extra, and routes
 * almost every user action through AdsManager before acting. onCreate wires the buttons, tabs,
 * lists and LiveData observers and only then asks TVShowsViewModel to load the show, so the
 * observers exist when results arrive. The selectedTVShow observer fills the header, cast,
 * trailers and season spinner, and picking a season loads episodes that the seasonDetails observer
 * passes to the episodes list. Playback is gated: the target season and episode wait in
 * pendingSeason and pendingEpisode while optional unlock and notification dialogs and an
 * interstitial run, and then history is recorded and the player starts.
 */
package com.ixleno.boxmovie

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixleno.boxmovie.data.local.MyListManager
import com.ixleno.boxmovie.data.local.WatchHistoryItem
import com.ixleno.boxmovie.data.local.WatchHistoryManager
import com.ixleno.boxmovie.data.model.Cast
import com.ixleno.boxmovie.data.model.TVShow
import com.ixleno.boxmovie.data.model.Video
import com.ixleno.boxmovie.ui.adapter.CastAdapter
import com.ixleno.boxmovie.ui.adapter.EpisodesAdapter
import com.ixleno.boxmovie.ui.adapter.HorizontalMoviesAdapter
import com.ixleno.boxmovie.ui.adapter.TrailersAdapter
import com.ixleno.boxmovie.ui.viewmodel.TVShowsViewModel

class TVShowDetailsActivity : BaseActivity() {

    /**
     * Obtained through the viewModels() delegate, so it is scoped to this activity and outlives
     * configuration changes.
     */
    private val viewModel: TVShowsViewModel by viewModels()
    private lateinit var myListManager: MyListManager
    private lateinit var watchHistoryManager: WatchHistoryManager
    private lateinit var trailersAdapter: TrailersAdapter
    private lateinit var similarTVShowsAdapter: HorizontalMoviesAdapter
    private lateinit var episodesAdapter: EpisodesAdapter
    private lateinit var castAdapter: CastAdapter

    /**
     * -1 is the "no id" sentinel and matches the getIntExtra default below.
     */
    private var tvShowId: Int = -1
    /**
     * The two flags encode the current tab: trailer has the first true, episodes the second true,
     * and both false means More Like This.
     */
    private var isTrailerTabSelected = true
    private var isEpisodesTabSelected = false
    /**
     * One-based season number derived from the spinner position; position 0 gives season 1.
     */
    private var selectedSeasonNumber = 1
    
    // Pending episode state — set when user clicks an episode, used after gate is resolved
    private var pendingSeason: Int = 1
    /**
     * Both default to 1, so a bare Watch Now targets season 1 episode 1.
     */
    private var pendingEpisode: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_tv_show_details)

        // enableEdgeToEdge lets content draw under the system bars, so the root is padded by their
        // insets; returning the insets unconsumed lets child views see them too.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // A missing extra yields -1; the activity finishes and returns before any manager,
        // listener or load is set up.
        tvShowId = intent.getIntExtra("tv_show_id", -1)
        if (tvShowId == -1) {
            Toast.makeText(this, "Invalid TV show", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        myListManager = MyListManager(this)
        watchHistoryManager = WatchHistoryManager(this)
        // Order matters: the views are wired first, then observers are registered, and
        // viewModel.loadTVShowDetails runs last so its results reach them.
        setupBackButton()
        setupWatchButtons()
        setupSaveButton()
        setupTabs()
        setupRecyclerViews()
        setupObservers()
        AdsManager.initialize(this)
        AdsManager.prepareInterstitial(this)
        viewModel.loadTVShowDetails(tvShowId)
        viewModel.loadSimilarTVShows(tvShowId)
    }

    private fun setupBackButton() {
        findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            // finish is passed as onDismiss, so leaving through this button happens only when
            // AdsManager invokes that callback.
            AdsManager.showInterstitial(this, onDismiss = {
                finish()
            })
        }
    }

    private fun setupWatchButtons() {
        AdsManager.prepareWatchNow(this)
        
        findViewById<View>(R.id.watch_trailer_button).setOnClickListener {
            // The show is read at callback time; if it has not loaded yet, nothing opens.
            AdsManager.showInterstitial(this, onDismiss = {
                viewModel.selectedTVShow.value?.let { show ->
                    openYouTubeTrailer(show)
                }
            })
        }
        
        findViewById<View>(R.id.watch_now_button).setOnClickListener {
            // Resetting here makes Watch Now always target S1E1, even after an earlier episode
            // click set other pending values.
            pendingSeason = 1
            pendingEpisode = 1
            // Users who are neither unlocked nor in their first session see the share dialog
            // first; both branches end in showInterstitialThenPlay, but only this one skips the
            // notification prompt.
            if (!ShareUnlockManager.isUnlocked() && !ShareUnlockManager.isFirstSession()) {
                showShareToUnlockDialogForWatchNow()
                return@setOnClickListener
            }
            showNotificationThenWatchNow()
        }
    }

    private fun showInterstitialThenPlay() {
        // This is the only interstitial call here with forceShow = true; playback starts from its
        // onDismiss callback.
        AdsManager.showInterstitial(this, forceShow = true, onDismiss = {
            proceedToWatchNow()
        })
    }

    private fun showNotificationThenWatchNow() {
        // When the prompt is due, the interstitial is deferred to the dialog's callback; otherwise
        // it runs at once.
        if (NotificationPromptManager.shouldShowPrompt()) {
            NotificationPromptDialog(this) {
                showInterstitialThenPlay()
            }.show()
            return
        }
        showInterstitialThenPlay()
    }

    private fun showShareToUnlockDialogForWatchNow() {
        // Completing the share dialog leads straight to the interstitial and then to playback.
        ShareToUnlockDialog(this) {
            showInterstitialThenPlay()
        }.show()
    }

    private fun showRewardedThenPlay() {
        // Playback follows both a closed and a failed rewarded ad, whatever wasFullyWatched says;
        // onRewardEarned does nothing, so the reward itself never controls playback.
        AdsManager.showRewardedVideo(this, object : AdsManager.RewardedAdsCallback {
            override fun onRewardEarned() {}

            override fun onAdClosed(wasFullyWatched: Boolean) {
                proceedToWatchNow()
            }

            override fun onAdFailed() {
                proceedToWatchNow()
            }
        })
    }
    
    private fun showNotificationThenPlay() {
        if (NotificationPromptManager.shouldShowPrompt()) {
            // Same prompt-first order as showNotificationThenWatchNow, but it continues to the
            // rewarded ad instead of the interstitial.
            NotificationPromptDialog(this) {
                showRewardedThenPlay()
            }.show()
            return
        }
        showRewardedThenPlay()
    }

    private fun showShareToUnlockDialog() {
        ShareToUnlockDialog(this) {
            showRewardedThenPlay()
        }.show()
    }

    /**
     * Called when the user taps an episode card.
     * Sets pendingSeason/pendingEpisode and triggers the standard play gate.
     */
    private fun onEpisodeClicked(season: Int, episode: Int) {
        pendingSeason = season
        pendingEpisode = episode

        // Same gate as the Watch Now button with the branches swapped; the pending values set
        // above are kept, not reset.
        if (ShareUnlockManager.isUnlocked() || ShareUnlockManager.isFirstSession()) {
            showNotificationThenWatchNow()
        } else {
            showShareToUnlockDialogForWatchNow()
        }
    }

    private fun proceedToWatchNow() {
        // The pending values are read when the gate finishes, not when the user clicked; with no
        // loaded show nothing launches.
        viewModel.selectedTVShow.value?.let { tvShow ->
            launchPlayer(tvShow.id, pendingSeason, pendingEpisode)
        }
    }

    private fun launchPlayer(showId: Int, season: Int = 1, episode: Int = 1) {
        // History is written only when the show is loaded, but the player intent below is sent
        // either way using showId. Clicking season 2 episode 3 stores mediaType "tv", season 2,
        // episode 3.
        viewModel.selectedTVShow.value?.let { tvShow ->
            val historyItem = WatchHistoryItem(
                id = tvShow.id,
                title = tvShow.name,
                posterPath = tvShow.posterPath,
                mediaType = "tv",
                watchedAt = System.currentTimeMillis(),
                season = season,
                episode = episode
            )
            watchHistoryManager.addToHistory(historyItem)
        }

        val intent = Intent(this, FakePlayerActivity::class.java).apply {
            // The show id travels under the "movie_id" key; "media_type" = "tv" marks it as a
            // series for the receiving activity.
            putExtra("movie_id", showId)
            putExtra("media_type", "tv")
            putExtra("season", season)
            putExtra("episode", episode)
        }
        startActivity(intent)
    }

    private fun openYouTubeTrailer(tvShow: TVShow) {
        // Takes the key of the first video typed "Trailer", otherwise the first video of any type;
        // a null videos or results, or an empty list, gives null and the toast.
        val videoKey = tvShow.videos?.results?.find { it.type == "Trailer" }?.key
            ?: tvShow.videos?.results?.firstOrNull()?.key
        if (videoKey != null) {
            openYouTube(videoKey)
        } else {
            Toast.makeText(this, "Trailer not available", Toast.LENGTH_SHORT).show()
        }
    }

    private fun openYouTubeTVShow(tvShow: TVShow) {
        // Same key choice as openYouTubeTrailer, but without a key it opens a YouTube search
        // instead of a toast.
        val videoKey = tvShow.videos?.results?.find { it.type == "Trailer" }?.key
            ?: tvShow.videos?.results?.firstOrNull()?.key
        if (videoKey != null) {
            openYouTube(videoKey)
        } else {
            // Fallback: search YouTube for full episodes
            val query = Uri.encode(tvShow.name + " full episodes")
            // Uri.encode escapes the query, e.g. "Dark" becomes "Dark%20full%20episodes".
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/results?search_query=$query"))
            // Pins the search to the YouTube app; if no activity resolves, the same URL is opened
            // with no package set.
            intent.setPackage("com.google.android.youtube")
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            } else {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/results?search_query=$query")))
            }
        }
    }

    private fun openYouTube(videoKey: String?) {
        // The vnd.youtube scheme targets the YouTube app; when nothing resolves, the key is opened
        // as a web watch URL.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:$videoKey"))
        intent.putExtra("VIDEO_ID", videoKey)
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        } else {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=$videoKey")))
        }
    }

    private fun setupSaveButton() {
        val saveButton = findViewById<View>(R.id.save_button)
        val saveButtonText = findViewById<TextView>(R.id.save_button_text)
        // The initial label uses tvShowId from the intent because the show object has not loaded
        // yet.
        updateSaveButtonState(saveButtonText, myListManager.isTVShowSaved(tvShowId))
        saveButton.setOnClickListener {
            AdsManager.showInterstitial(this, onDismiss = {
                viewModel.selectedTVShow.value?.let { tvShow ->
                    val currentlySaved = myListManager.isTVShowSaved(tvShow.id)
                    if (currentlySaved) {
                        myListManager.removeTVShow(tvShow.id)
                        Toast.makeText(this, "Removed from My List", Toast.LENGTH_SHORT).show()
                    } else {
                        myListManager.saveTVShow(tvShow)
                        Toast.makeText(this, "Saved to My List", Toast.LENGTH_SHORT).show()
                    }
                    // The label is set to the inverse of the prior state instead of re-querying
                    // myListManager.
                    updateSaveButtonState(saveButtonText, !currentlySaved)
                }
            })
        }
        // A second observer on selectedTVShow, besides the one in setupObservers, refreshes the
        // label once the show arrives.
        viewModel.selectedTVShow.observe(this) { tvShow ->
            tvShow?.let { updateSaveButtonState(saveButtonText, myListManager.isTVShowSaved(it.id)) }
        }
    }
    
    private fun updateSaveButtonState(textView: TextView, isSaved: Boolean) {
        textView.text = if (isSaved) "In My List" else "Add to My List"
    }

    private fun setupTabs() {
        val trailerTab = findViewById<TextView>(R.id.tab_trailer)
        val moreLikeThisTab = findViewById<TextView>(R.id.tab_more_like_this)
        val episodesTab = findViewById<TextView>(R.id.tab_episodes)
        val trailerUnderline = findViewById<View>(R.id.trailer_underline)
        val moreLikeThisUnderline = findViewById<View>(R.id.more_like_this_underline)
        val episodesUnderline = findViewById<View>(R.id.episodes_underline)
        val trailersRecyclerView = findViewById<RecyclerView>(R.id.trailers_recycler_view)
        val similarTVShowsRecyclerView = findViewById<RecyclerView>(R.id.similar_tv_shows_recycler_view)
        val episodesContainer = findViewById<View>(R.id.episodes_container)

        // The views are looked up once and the same set is passed to every switch method; each tab
        // change waits for the interstitial's onDismiss.
        episodesTab.setOnClickListener {
            AdsManager.showInterstitial(this, onDismiss = {
                switchToEpisodesTab(trailerTab, moreLikeThisTab, episodesTab, trailerUnderline, moreLikeThisUnderline, episodesUnderline, trailersRecyclerView, similarTVShowsRecyclerView, episodesContainer)
            })
        }

        trailerTab.setOnClickListener {
            AdsManager.showInterstitial(this, onDismiss = {
                switchToTrailerTab(trailerTab, moreLikeThisTab, episodesTab, trailerUnderline, moreLikeThisUnderline, episodesUnderline, trailersRecyclerView, similarTVShowsRecyclerView, episodesContainer)
            })
        }

        moreLikeThisTab.setOnClickListener {
            AdsManager.showInterstitial(this, onDismiss = {
                switchToMoreLikeThisTab(trailerTab, moreLikeThisTab, episodesTab, trailerUnderline, moreLikeThisUnderline, episodesUnderline, trailersRecyclerView, similarTVShowsRecyclerView, episodesContainer)
            })
        }

        // Default to Episodes tab for TV Shows
        switchToEpisodesTab(trailerTab, moreLikeThisTab, episodesTab, trailerUnderline, moreLikeThisUnderline, episodesUnderline, trailersRecyclerView, similarTVShowsRecyclerView, episodesContainer)
    }

    /**
     * Each switch method sets exactly one tab to the primary color, one underline visible and one
     * content area visible, and hides the other two.
     */
    private fun switchToTrailerTab(trailerTab: TextView, moreLikeThisTab: TextView, episodesTab: TextView, trailerUnderline: View, moreLikeThisUnderline: View, episodesUnderline: View, trailersRecyclerView: RecyclerView, similarTVShowsRecyclerView: RecyclerView, episodesContainer: View) {
        isTrailerTabSelected = true
        isEpisodesTabSelected = false
        trailerTab.setTextColor(getColor(R.color.primary))
        moreLikeThisTab.setTextColor(getColor(R.color.search_text_hint))
        episodesTab.setTextColor(getColor(R.color.search_text_hint))
        trailerUnderline.visibility = View.VISIBLE
        moreLikeThisUnderline.visibility = View.GONE
        episodesUnderline.visibility = View.GONE
        trailersRecyclerView.visibility = View.VISIBLE
        similarTVShowsRecyclerView.visibility = View.GONE
        episodesContainer.visibility = View.GONE
    }

    private fun switchToMoreLikeThisTab(trailerTab: TextView, moreLikeThisTab: TextView, episodesTab: TextView, trailerUnderline: View, moreLikeThisUnderline: View, episodesUnderline: View, trailersRecyclerView: RecyclerView, similarTVShowsRecyclerView: RecyclerView, episodesContainer: View) {
        isTrailerTabSelected = false
        isEpisodesTabSelected = false
        trailerTab.setTextColor(getColor(R.color.search_text_hint))
        moreLikeThisTab.setTextColor(getColor(R.color.primary))
        episodesTab.setTextColor(getColor(R.color.search_text_hint))
        trailerUnderline.visibility = View.GONE
        moreLikeThisUnderline.visibility = View.VISIBLE
        episodesUnderline.visibility = View.GONE
        trailersRecyclerView.visibility = View.GONE
        similarTVShowsRecyclerView.visibility = View.VISIBLE
        episodesContainer.visibility = View.GONE
    }

    private fun switchToEpisodesTab(trailerTab: TextView, moreLikeThisTab: TextView, episodesTab: TextView, trailerUnderline: View, moreLikeThisUnderline: View, episodesUnderline: View, trailersRecyclerView: RecyclerView, similarTVShowsRecyclerView: RecyclerView, episodesContainer: View) {
        isTrailerTabSelected = false
        isEpisodesTabSelected = true
        trailerTab.setTextColor(getColor(R.color.search_text_hint))
        moreLikeThisTab.setTextColor(getColor(R.color.search_text_hint))
        episodesTab.setTextColor(getColor(R.color.primary))
        trailerUnderline.visibility = View.GONE
        moreLikeThisUnderline.visibility = View.GONE
        episodesUnderline.visibility = View.VISIBLE
        trailersRecyclerView.visibility = View.GONE
        similarTVShowsRecyclerView.visibility = View.GONE
        episodesContainer.visibility = View.VISIBLE
        
        // Set up the season spinner if no season details are loaded yet
        if (viewModel.seasonDetails.value == null) {
            // During onCreate the show is usually not loaded yet, so this does nothing; the
            // selectedTVShow observer builds the spinner later.
            viewModel.selectedTVShow.value?.let { setupSeasonSpinner(it) }
        }
    }

    private fun setupRecyclerViews() {
        // Trailers RecyclerView
        val trailersRecyclerView = findViewById<RecyclerView>(R.id.trailers_recycler_view)
        // Starts with an empty adapter; updateTrailersAdapter replaces it with a new instance
        // carrying the same click handler.
        trailersRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        trailersAdapter = TrailersAdapter(emptyList()) { video ->
            AdsManager.showInterstitial(this, onDismiss = {
                openYouTube(video.key)
            })
        }
        trailersRecyclerView.adapter = trailersAdapter

        // Similar TV Shows RecyclerView
        val similarTVShowsRecyclerView = findViewById<RecyclerView>(R.id.similar_tv_shows_recycler_view)
        similarTVShowsRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Tapping a similar show opens another instance of this activity on top of the current
        // one, with that show's id.
        similarTVShowsAdapter = HorizontalMoviesAdapter { show ->
            AdsManager.showInterstitial(this, onDismiss = {
                val intent = Intent(this, TVShowDetailsActivity::class.java).apply {
                    putExtra("tv_show_id", show.id)
                }
                startActivity(intent)
            })
        }
        similarTVShowsRecyclerView.adapter = similarTVShowsAdapter

        // Episodes RecyclerView
        val episodesRecyclerView = findViewById<RecyclerView>(R.id.episodes_recycler_view)
        episodesRecyclerView.layoutManager = LinearLayoutManager(this)
        // The clicked episode's own season and episode numbers are passed to the play gate, not
        // selectedSeasonNumber.
        episodesAdapter = EpisodesAdapter(emptyList()) { episode ->
            onEpisodeClicked(episode.seasonNumber, episode.episodeNumber)
        }
        episodesRecyclerView.adapter = episodesAdapter

        // Cast RecyclerView
        val castRecyclerView = findViewById<RecyclerView>(R.id.cast_recycler_view)
        castRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Cast taps go through openPersonCredits, which adds its own interstitial.
        castAdapter = CastAdapter { cast -> openPersonCredits(cast) }
        castRecyclerView.adapter = castAdapter
    }

    private fun openPersonCredits(cast: Cast) {
        AdsManager.showInterstitial(this, onDismiss = {
            val intent = Intent(this, PersonCreditsActivity::class.java).apply {
                putExtra("person_id", cast.id)
                putExtra("person_name", cast.name)
            }
            startActivity(intent)
        })
    }

    private fun updateTrailersAdapter(trailers: List<Video>) {
        // A fresh adapter is built and attached on every call rather than updating the existing
        // one's data.
        trailersAdapter = TrailersAdapter(trailers) { video ->
            AdsManager.showInterstitial(this, onDismiss = {
                openYouTube(video.key)
            })
        }
        findViewById<RecyclerView>(R.id.trailers_recycler_view).adapter = trailersAdapter
    }

    private fun setupObservers() {
        viewModel.selectedTVShow.observe(this) { tvShow ->
            tvShow?.let {
                displayTVShowDetails(it)
                // Keeps only "Trailer" and "Teaser" videos, e.g. [Clip, Teaser, Trailer] becomes
                // [Teaser, Trailer]; openYouTubeTrailer uses its own selection rule.
                val trailers = it.videos?.results?.filter { v ->
                    v.type == "Trailer" || v.type == "Teaser"
                } ?: emptyList()
                updateTrailersAdapter(trailers)
                // The spinner is rebuilt, and its listener replaced, on every emission of the
                // show.
                setupSeasonSpinner(it)
            }
        }
        
        viewModel.similarTVShows.observe(this) { similarTVShowsAdapter.submitList(it) }

        // A null season is ignored, so the list keeps its previous episodes.
        viewModel.seasonDetails.observe(this) { season ->
            season?.let { episodesAdapter.updateEpisodes(it.episodes) }
        }

        // isLoading is observed with an empty body, so it has no visible effect here.
        viewModel.isLoading.observe(this) { }

        viewModel.error.observe(this) { error ->
            error?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
        }
    }

    private fun setupSeasonSpinner(tvShow: TVShow) {
        // A null count becomes 0 and returns early, leaving any earlier spinner in place.
        val seasonsCount = tvShow.numberOfSeasons ?: 0
        if (seasonsCount <= 0) return

        // Three seasons give ["Season 1", "Season 2", "Season 3"]; list position 2 maps back to
        // season 3.
        val seasons = (1..seasonsCount).map { "Season $it" }
        val adapter = android.widget.ArrayAdapter(this, android.R.layout.simple_spinner_item, seasons)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        
        val spinner = findViewById<android.widget.Spinner>(R.id.season_spinner)
        spinner.adapter = adapter
        
        // A Spinner reports its initial selection after an adapter is set, so season 1 episodes
        // load without user action.
        spinner.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: android.widget.AdapterView<*>, view: View?, position: Int, id: Long) {
                selectedSeasonNumber = position + 1
                viewModel.loadSeasonDetails(tvShow.id, selectedSeasonNumber)
            }
            override fun onNothingSelected(parent: android.widget.AdapterView<*>) {}
        }
    }

    private fun displayTVShowDetails(tvShow: TVShow) {
        findViewById<TextView>(R.id.tv_show_title).text = tvShow.name
        findViewById<TextView>(R.id.tv_show_overview).text = tvShow.overview
        // Formats with one decimal in the default locale, e.g. 7.456 becomes "7.5", or "7,5" where
        // the comma is the decimal separator.
        findViewById<View>(R.id.rating_badge).findViewById<TextView>(R.id.rating_text).text = 
            String.format("%.1f", tvShow.voteAverage)
        findViewById<TextView>(R.id.tv_show_first_air_date).text = tvShow.firstAirDate ?: "N/A"
        // A null season count shows "N/A"; otherwise the number is followed by " seasons".
        findViewById<TextView>(R.id.tv_show_seasons).text = tvShow.numberOfSeasons?.let { "$it seasons" } ?: "N/A"
        
        // Shows at most two genres, e.g. Drama, Crime, Mystery gives "Drama • Crime"; with none
        // the view is hidden.
        val genres = tvShow.genres?.take(2)?.joinToString(" • ") { it.name } ?: ""
        findViewById<TextView>(R.id.tv_show_genres).text = genres
        findViewById<TextView>(R.id.tv_show_genres).visibility = if (genres.isNotEmpty()) View.VISIBLE else View.GONE

        // At most the first ten cast members are shown; an empty or missing list hides both the
        // label and the list.
        val castList = tvShow.credits?.cast?.take(10) ?: emptyList()
        if (castList.isNotEmpty()) {
            findViewById<TextView>(R.id.cast_section_label).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.cast_recycler_view).visibility = View.VISIBLE
            castAdapter.updateCast(castList)
        } else {
            findViewById<TextView>(R.id.cast_section_label).visibility = View.GONE
            findViewById<RecyclerView>(R.id.cast_recycler_view).visibility = View.GONE
        }

        val backdropUrl = tvShow.fullBackdropPath
        findViewById<ImageView>(R.id.tv_show_backdrop).let { imageView ->
            val imageLoader = coil.Coil.imageLoader(imageView.context)
            // Coil loads the URL into the view with a crossfade; size() caps the decoded
            // dimensions at 1920x1080 here and 780x1170 for the poster.
            val request = coil.request.ImageRequest.Builder(imageView.context)
                .data(backdropUrl)
                .target(imageView)
                .crossfade(true)
                .size(1920, 1080)
                .build()
            imageLoader.enqueue(request)
        }

        val posterUrl = tvShow.fullPosterPathOriginal
        findViewById<ImageView>(R.id.tv_show_poster).let { imageView ->
            val imageLoader = coil.Coil.imageLoader(imageView.context)
            val request = coil.request.ImageRequest.Builder(imageView.context)
                .data(posterUrl)
                .target(imageView)
                .crossfade(true)
                .size(780, 1170)
                .build()
            imageLoader.enqueue(request)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy of this activity, after super.onDestroy, and clears the selected
        // show held by the view model.
        viewModel.clearSelectedTVShow()
    }
}
