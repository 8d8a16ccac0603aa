/*
 * Shows one movie's details screen for an integer id taken from the launching intent, and routes
 * nearly every tap through AdsManager.showInterstitial, passing the real action as its callback.
 * onCreate checks the id, creates the managers, wires the buttons, tabs and three horizontal
 * lists, registers LiveData observers, and then asks MoviesViewModel to load the details and
 * similar movies. Results come back through the selectedMovie and similarMovies observers, which
 * fill in the text, images, cast and trailers. The Watch Now path branches on AI mode and
 * ShareUnlockManager state and ends in proceedToWatchNow, which either opens YouTube or records
 * watch history and starts FakePlayerActivity.
 */
package com.ixleno.boxmovie

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.ixleno.boxmovie.data.local.MyListManager
import com.ixleno.boxmovie.data.local.WatchHistoryItem
import com.ixleno.boxmovie.data.local.WatchHistoryManager
import com.ixleno.boxmovie.data.model.Cast
import com.ixleno.boxmovie.data.model.Movie
import com.ixleno.boxmovie.data.model.Video
import com.ixleno.boxmovie.ui.adapter.CastAdapter
import com.ixleno.boxmovie.ui.adapter.HorizontalMoviesAdapter
import com.ixleno.boxmovie.ui.adapter.TrailersAdapter
import com.ixleno.boxmovie.ui.viewmodel.MoviesViewModel
import com.ixleno.boxmovie.ui.viewmodel.MoviesViewModelFactory

class MovieDetailsActivity : BaseActivity() {

    /**
     * Created lazily on first access, so the factory only runs after onCreate has begun. Every
     * method that reads selectedMovie, isAIMode or similarMovies goes through this one instance.
     */
    private val viewModel: MoviesViewModel by lazy {
        ViewModelProvider(this, MoviesViewModelFactory(this))[MoviesViewModel::class.java]
    }
    
    private lateinit var myListManager: MyListManager
    private lateinit var watchHistoryManager: WatchHistoryManager
    private lateinit var trailersAdapter: TrailersAdapter
    private lateinit var similarMoviesAdapter: HorizontalMoviesAdapter
    private lateinit var castAdapter: CastAdapter
    
    /**
     * -1 is the sentinel for a missing extra. onCreate finishes the screen while it is still -1,
     * so the setup methods only ever see an id that came from the intent.
     */
    private var movieId: Int = -1
    private var isTrailerTabSelected = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_movie_details)

        // enableEdgeToEdge lets content draw behind the system bars, so the root view is padded by
        // their insets to keep controls out from under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // The default -1 matches the sentinel, so an absent extra and an id that really is -1 are
        // both rejected here.
        movieId = intent.getIntExtra("movie_id", -1)
        if (movieId == -1) {
            Toast.makeText(this, "Invalid movie", Toast.LENGTH_SHORT).show()
            finish()
            // finish() does not stop this method, so the return is what keeps the lateinit
            // managers, listeners and view-model loads from running for an invalid id.
            return
        }

        // Both managers must exist before the setup calls, because setupSaveButton reads
        // myListManager immediately and launchPlayer later writes to watchHistoryManager.
        myListManager = MyListManager(this)
        watchHistoryManager = WatchHistoryManager(this)

        setupBackButton()
        setupWatchButtons()
        setupSaveButton()
        setupTabs()
        setupRecyclerViews()
        setupObservers()

        // Pre-load ads
        AdsManager.initialize(this)
        AdsManager.prepareInterstitial(this)

        // Fetch movie details
        viewModel.loadMovieDetails(movieId)
        viewModel.loadSimilarMovies(movieId)
    }

    private fun setupBackButton() {
        findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            // finish() runs only inside the callback handed to showInterstitial, so leaving this
            // screen by the back button follows whatever AdsManager does with that callback.
            AdsManager.showInterstitial(this) { finish() }
        }
    }

    private fun setupWatchButtons() {
        // Pre-load ads for Watch Now
        AdsManager.prepareWatchNow(this)

        findViewById<View>(R.id.watch_trailer_button).setOnClickListener {
            AdsManager.showInterstitial(this) {
                // selectedMovie is read when the callback runs, not when the button is tapped. If
                // details have not loaded yet, the tap shows the ad and nothing else happens, with
                // no message.
                viewModel.selectedMovie.value?.let { movie ->
                    openYouTubeTrailer(movie)
                }
            }
        }

        // Checks run in this order. AI mode comes first and skips the unlock checks; `== true`
        // treats a null value as false. Next, an unlocked state or first session goes through the
        // optional notification prompt. Otherwise the share-to-unlock dialog appears. All three
        // branches end in showInterstitialThenPlay.
        findViewById<View>(R.id.watch_now_button).setOnClickListener {
            if (viewModel.isAIMode.value == true) {
                showInterstitialThenPlay()
            } else if (ShareUnlockManager.isUnlocked() || ShareUnlockManager.isFirstSession()) {
                showNotificationThenWatchNow()
            } else {
                showShareToUnlockDialogForWatchNow()
            }
        }
    }

    private fun showInterstitialThenPlay() {
        // The only call in this class that passes forceShow = true, so Watch Now waits briefly for
        // an ad to load. Every other interstitial uses the default.
        AdsManager.showInterstitial(this, forceShow = true) {
            proceedToWatchNow()
        }
    }

    private fun showNotificationThenWatchNow() {
        // When the prompt is due, playback continues from the dialog's callback instead of
        // directly, so the interstitial comes after the prompt.
        if (NotificationPromptManager.shouldShowPrompt()) {
            NotificationPromptDialog(this) {
                showInterstitialThenPlay()
            }.show()
        } else {
            showInterstitialThenPlay()
        }
    }

    private fun showShareToUnlockDialogForWatchNow() {
        // The lambda given to the dialog is what carries the flow on to the interstitial and
        // playback.
        val dialog = ShareToUnlockDialog(this) {
            // After sharing and dismissing, show interstitial then play
            showInterstitialThenPlay()
        }
        dialog.show()
    }

    private fun showRewardedThenPlay() {
        AdsManager.showRewardedVideo(this, object : AdsManager.RewardedAdsCallback {
            override fun onRewardEarned() {
            }

            override fun onAdClosed(wasFullyWatched: Boolean) {
                // Ad was closed, proceed to movie anyway
                proceedToWatchNow()
            }

            override fun onAdFailed() {
                // If ad fails, still let user watch
                proceedToWatchNow()
            }
        })
    }


    private fun setupSaveButton() {
        val saveButton = findViewById<View>(R.id.save_button)
        val saveButtonText = findViewById<TextView>(R.id.save_button_text)

        // Sets the label from storage using the intent's id, before any movie data has loaded, so
        // an already saved movie reads correctly at once.
        updateSaveButtonState(saveButtonText, myListManager.isMovieSaved(movieId))

        saveButton.setOnClickListener {
            // Show ad first, then handle save/remove logic
            AdsManager.showInterstitial(this) {
                // The toggle checks storage again at click time rather than trusting the label.
                // Without loaded details the tap only shows the ad.
                viewModel.selectedMovie.value?.let { movie ->
                    val isSaved = myListManager.isMovieSaved(movie.id)
                    if (isSaved) {
                        myListManager.removeMovie(movie.id)
                        Toast.makeText(this, "Removed from My List", Toast.LENGTH_SHORT).show()
                    } else {
                        myListManager.saveMovie(movie)
                        Toast.makeText(this, "Saved to My List", Toast.LENGTH_SHORT).show()
                    }
                    // !isSaved is the state after the toggle. For example, a saved movie is
                    // removed, so the label becomes "Add to My List".
                    updateSaveButtonState(saveButtonText, !isSaved)
                }
            }
        }

        // Update save button when movie loads
        viewModel.selectedMovie.observe(this) { movie ->
            movie?.let {
                // A second observer on selectedMovie, besides the one in setupObservers. It
                // re-reads storage by the loaded movie's id so the label follows the movie
                // actually shown.
                updateSaveButtonState(saveButtonText, myListManager.isMovieSaved(it.id))
            }
        }
    }

    private fun updateSaveButtonState(textView: TextView, isSaved: Boolean) {
        if (isSaved) {
            textView.text = "In My List"
        } else {
            textView.text = "Add to My List"
        }
    }

    /**
     * The two lists share one area, and the tab handlers keep exactly one of them visible. Tab
     * taps switch only inside the interstitial callback, while the initial trailer selection below
     * happens directly.
     */
    private fun setupTabs() {
        val tabTrailer = findViewById<TextView>(R.id.tab_trailer)
        val tabMoreLikeThis = findViewById<TextView>(R.id.tab_more_like_this)
        val trailerUnderline = findViewById<View>(R.id.trailer_underline)
        val moreLikeThisUnderline = findViewById<View>(R.id.more_like_this_underline)
        val trailersRecyclerView = findViewById<RecyclerView>(R.id.trailers_recycler_view)
        val similarMoviesRecyclerView = findViewById<RecyclerView>(R.id.similar_movies_recycler_view)

        tabTrailer.setOnClickListener {
            AdsManager.showInterstitial(this) {
                switchToTrailerTab(tabTrailer, tabMoreLikeThis, trailerUnderline, moreLikeThisUnderline, trailersRecyclerView, similarMoviesRecyclerView)
            }
        }

        tabMoreLikeThis.setOnClickListener {
            AdsManager.showInterstitial(this) {
                switchToMoreLikeThisTab(tabTrailer, tabMoreLikeThis, trailerUnderline, moreLikeThisUnderline, trailersRecyclerView, similarMoviesRecyclerView)
            }
        }

        // Default to trailer tab
        switchToTrailerTab(tabTrailer, tabMoreLikeThis, trailerUnderline, moreLikeThisUnderline, trailersRecyclerView, similarMoviesRecyclerView)
    }

    /**
     * The active tab gets the primary color and its underline. The other tab's list and underline
     * use GONE, so they take no layout space.
     */
    private fun switchToTrailerTab(
        tabTrailer: TextView,
        tabMoreLikeThis: TextView,
        trailerUnderline: View,
        moreLikeThisUnderline: View,
        trailersRecyclerView: RecyclerView,
        similarMoviesRecyclerView: RecyclerView
    ) {
        isTrailerTabSelected = true
        tabTrailer.setTextColor(getColor(R.color.primary))
        tabMoreLikeThis.setTextColor(getColor(R.color.search_text_hint))
        trailerUnderline.visibility = View.VISIBLE
        moreLikeThisUnderline.visibility = View.GONE
        trailersRecyclerView.visibility = View.VISIBLE
        similarMoviesRecyclerView.visibility = View.GONE
    }

    private fun switchToMoreLikeThisTab(
        tabTrailer: TextView,
        tabMoreLikeThis: TextView,
        trailerUnderline: View,
        moreLikeThisUnderline: View,
        trailersRecyclerView: RecyclerView,
        similarMoviesRecyclerView: RecyclerView
    ) {
        isTrailerTabSelected = false
        tabTrailer.setTextColor(getColor(R.color.search_text_hint))
        tabMoreLikeThis.setTextColor(getColor(R.color.primary))
        trailerUnderline.visibility = View.GONE
        moreLikeThisUnderline.visibility = View.VISIBLE
        trailersRecyclerView.visibility = View.GONE
        similarMoviesRecyclerView.visibility = View.VISIBLE
    }

    private fun setupRecyclerViews() {
        // Trailers RecyclerView
        val trailersRecyclerView = findViewById<RecyclerView>(R.id.trailers_recycler_view)
        trailersRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Starts with an empty list. updateTrailersAdapter replaces this adapter once details
        // arrive, so the click handler here and there must stay alike.
        trailersAdapter = TrailersAdapter(emptyList()) { video ->
            AdsManager.showInterstitial(this) { openYouTube(video.key) }
        }
        trailersRecyclerView.adapter = trailersAdapter

        // Similar Movies RecyclerView
        val similarMoviesRecyclerView = findViewById<RecyclerView>(R.id.similar_movies_recycler_view)
        similarMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Tapping a similar movie stacks another instance of this activity with that movie's id.
        // Each instance loads and shows its own id.
        similarMoviesAdapter = HorizontalMoviesAdapter { movie ->
            AdsManager.showInterstitial(this) {
                val intent = Intent(this, MovieDetailsActivity::class.java).apply {
                    putExtra("movie_id", movie.id)
                }
                startActivity(intent)
            }
        }
        similarMoviesRecyclerView.adapter = similarMoviesAdapter

        // Cast RecyclerView
        val castRecyclerView = findViewById<RecyclerView>(R.id.cast_recycler_view)
        castRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        castAdapter = CastAdapter { cast ->
            openPersonCredits(cast)
        }
        castRecyclerView.adapter = castAdapter
    }

    /**
     * The person screen receives both the id and the display name as extras.
     */
    private fun openPersonCredits(cast: Cast) {
        AdsManager.showInterstitial(this) {
            val intent = Intent(this, PersonCreditsActivity::class.java).apply {
                putExtra("person_id", cast.id)
                putExtra("person_name", cast.name)
            }
            startActivity(intent)
        }
    }

    private fun showNotificationThenPlay() {
        if (NotificationPromptManager.shouldShowPrompt()) {
            NotificationPromptDialog(this) {
                showRewardedThenPlay()
            }.show()
        } else {
            showRewardedThenPlay()
        }
    }

    private fun showShareToUnlockDialog() {
        val dialog = ShareToUnlockDialog(this) {
            // After sharing and dismissing, show rewarded ad then play
            showRewardedThenPlay()
        }
        dialog.show()
    }

    /**
     * Returns silently if details are missing. AI mode is checked again at callback time, so a
     * change after the tap decides the destination.
     */
    private fun proceedToWatchNow() {
        val movie = viewModel.selectedMovie.value ?: return

        if (viewModel.isAIMode.value == true) {
            openYouTubeMovie(movie)
        } else {
            // Proceed to player
            launchPlayer(movie.id)
        }
    }

    /**
     * The history entry is written only when details are loaded; it stamps the current epoch
     * milliseconds and uses the hardcoded type "movie". The movieId parameter shadows the field of
     * the same name.
     */
    private fun launchPlayer(movieId: Int) {
        // Save to watch history
        val movie = viewModel.selectedMovie.value
        if (movie != null) {
            val historyItem = WatchHistoryItem(
                id = movie.id,
                title = movie.title,
                posterPath = movie.posterPath,
                mediaType = "movie",
                watchedAt = System.currentTimeMillis()
            )
            watchHistoryManager.addToHistory(historyItem)
        }

        val intent = Intent(this, FakePlayerActivity::class.java).apply {
            putExtra("movie_id", movieId)
            putExtra("media_type", "movie")
        }
        startActivity(intent)
    }

    /**
     * A new adapter is built because TrailersAdapter takes its list in the constructor. Its click
     * behavior copies the one in setupRecyclerViews.
     */
    private fun updateTrailersAdapter(trailers: List<Video>) {
        trailersAdapter = TrailersAdapter(trailers) { video ->
            AdsManager.showInterstitial(this) { openYouTube(video.key) }
        }
        findViewById<RecyclerView>(R.id.trailers_recycler_view).adapter = trailersAdapter
    }

    /**
     * Key choice: the first video typed "Trailer", else the first video of any type. For example,
     * [Teaser a, Trailer b] picks b, [Teaser a, Clip c] picks a, and a null or empty list shows
     * the toast.
     */
    private fun openYouTubeTrailer(movie: Movie) {
        // Try to find a video key
        val videoKey = movie.videos?.results?.firstOrNull { it.type == "Trailer" }?.key
            ?: movie.videos?.results?.firstOrNull()?.key
        // The return inside let leaves the whole method, so the toast is reached only when no key
        // was found.
        videoKey?.let { key -> openYouTube(key); return }
        Toast.makeText(this, "Trailer not available", Toast.LENGTH_SHORT).show()
    }

    /**
     * Uses the same key choice as openYouTubeTrailer, but with no key it searches instead of
     * showing a message.
     */
    private fun openYouTubeMovie(movie: Movie) {
        // Try trailer key first
        val videoKey = movie.videos?.results?.firstOrNull { it.type == "Trailer" }?.key
            ?: movie.videos?.results?.firstOrNull()?.key
        if (videoKey != null) { openYouTube(videoKey); return }

        // Fallback: search YouTube for full movie
        val encodedTitle = Uri.encode("${movie.title} full movie")
        // setPackage aims the search at the YouTube app. If nothing resolves it, the same URL is
        // opened as a plain view intent for any handler.
        val youtubeAppIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/results?search_query=$encodedTitle")).apply {
            setPackage("com.google.android.youtube")
        }
        if (youtubeAppIntent.resolveActivity(packageManager) != null) { startActivity(youtubeAppIntent) }
        else { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/results?search_query=$encodedTitle"))) }
    }

    private fun openYouTube(videoKey: String) {
        // The vnd.youtube scheme targets the YouTube app. When no activity resolves it, the watch
        // URL with the same key is opened instead.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:$videoKey")).apply {
            putExtra("VIDEO_ID", videoKey)
        }
        if (intent.resolveActivity(packageManager) != null) { startActivity(intent); return }
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=$videoKey")))
    }

    private fun setupObservers() {
        // Besides filling the views, this builds the trailer tab from videos typed "Trailer" or
        // "Teaser". A movie whose only videos are clips therefore shows an empty trailer list,
        // even though the trailer button can still play a clip.
        viewModel.selectedMovie.observe(this) { movie ->
            movie?.let {
                displayMovieDetails(it)
                // Update trailers from movie videos
                val trailers = it.videos?.results?.filter { video ->
                    video.type == "Trailer" || video.type == "Teaser"
                } ?: emptyList()
                updateTrailersAdapter(trailers)
            }
        }

        // Similar movies go straight to the adapter as they arrive, separately from the details
        // load.
        viewModel.similarMovies.observe(this) { movies ->
            similarMoviesAdapter.submitList(movies)
        }

        viewModel.isLoading.observe(this) { }

        // A toast is shown for each non-null error value the observer receives; null values are
        // ignored.
        viewModel.error.observe(this) { error ->
            if (error != null) {
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
            }
        }
    }
    
    private fun displayMovieDetails(movie: Movie) {
         Log.d("MovieDetails", "Displaying: ${movie.title}, poster: ${movie.posterPath}, overview: ${movie.overview?.take(50)}")
         findViewById<TextView>(R.id.movie_title).text = movie.title
         findViewById<TextView>(R.id.movie_overview).text = movie.overview
         // One decimal place, so 7.456 shows as "7.5". String.format uses the default locale, so
         // the decimal separator can be a comma.
         findViewById<TextView>(R.id.rating_text).text = "%.1f".format(movie.voteAverage)
         findViewById<TextView>(R.id.movie_release_date).text = movie.releaseDate ?: "N/A"
         // A runtime of 128 shows "128 min", and a null runtime shows "N/A".
         findViewById<TextView>(R.id.movie_runtime).text = movie.runtime?.let { "$it min" } ?: "N/A"
         // At most two genres are joined, so [Action, Drama, Crime] becomes "Action • Drama". A
         // null or empty list gives "", which hides the view.
         val genres = movie.genres?.take(2)?.joinToString(" • ") { it.name } ?: ""
         findViewById<TextView>(R.id.movie_genres).text = genres
         findViewById<TextView>(R.id.movie_genres).visibility =
             if (genres.isNotEmpty()) View.VISIBLE else View.GONE

         // Cast
         val cast = movie.credits?.cast?.take(10) ?: emptyList()
         if (cast.isNotEmpty()) {
             findViewById<TextView>(R.id.cast_section_label).visibility = View.VISIBLE
             findViewById<RecyclerView>(R.id.cast_recycler_view).visibility = View.VISIBLE
             castAdapter.updateCast(cast)
         } else {
             findViewById<TextView>(R.id.cast_section_label).visibility = View.GONE
             findViewById<RecyclerView>(R.id.cast_recycler_view).visibility = View.GONE
         }

         val backdropImageView = findViewById<ImageView>(R.id.movie_backdrop)
         backdropImageView.load(movie.fullBackdropPath) {
             crossfade(true)
             // Coil's size() sets the target size in pixels for decoding, here 1920 by 1080 for
             // the backdrop and 780 by 1170 for the poster.
             size(1920, 1080)
         }

         findViewById<ImageView>(R.id.movie_poster).load(movie.fullPosterPathOriginal) {
             crossfade(true)
             size(780, 1170)
         }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // If onCreate returned early on a bad id, this is the first access to the lazy viewModel,
        // which creates it just so it can be cleared.
        viewModel.clearSelectedMovie()
    }
}
