/*
 * Loads the movie lists by category, search results, one movie's details and its similar
 * movies from the API, and tells whether the app runs in AI movie mode (config.json).
 */
package com.ixleno.boxmovie.ui.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixleno.boxmovie.AdsControlManager
import com.ixleno.boxmovie.data.api.ApiClient
import com.ixleno.boxmovie.data.model.Movie
import com.ixleno.boxmovie.data.model.MoviesResponse
import com.ixleno.boxmovie.utils.ConfigManager
import kotlinx.coroutines.Job
import retrofit2.Response

/**
 * Every loader here passes its call to request, so all of them share one isLoading flag and one
 * error slot. A failed load sets error and leaves the list it targets at its previous value.
 */
class MoviesViewModel(aiMode: Boolean) : ViewModel() {
    /**
     * These are getters, not stored values: the service and the key are read again on every call,
     * so each request uses what ApiClient and AdsControlManager hold at that moment.
     */
    private val api get() = ApiClient.apiService
    private val key get() = AdsControlManager.getTmdbApiKey()

    private val _popularMovies = MutableLiveData<List<Movie>>()
    val popularMovies: LiveData<List<Movie>> = _popularMovies
    private val _trendingMovies = MutableLiveData<List<Movie>>()
    val trendingMovies: LiveData<List<Movie>> = _trendingMovies
    private val _topRatedMovies = MutableLiveData<List<Movie>>()
    val topRatedMovies: LiveData<List<Movie>> = _topRatedMovies
    private val _nowPlayingMovies = MutableLiveData<List<Movie>>()
    val nowPlayingMovies: LiveData<List<Movie>> = _nowPlayingMovies
    private val _searchResults = MutableLiveData<List<Movie>>()
    val searchResults: LiveData<List<Movie>> = _searchResults
    private val _similarMovies = MutableLiveData<List<Movie>>()
    val similarMovies: LiveData<List<Movie>> = _similarMovies
    private val _selectedMovie = MutableLiveData<Movie?>()
    val selectedMovie: LiveData<Movie?> = _selectedMovie
    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error
    /**
     * Fixed for the view model's life; the factory passes it in and nothing here ever changes it.
     */
    val isAIMode: LiveData<Boolean> = MutableLiveData(aiMode)

    /** Only the newest query may answer, so an older, slower search cannot overwrite it. */
    private var searchJob: Job? = null

    fun loadPopularMovies() = loadList(_popularMovies) { api.getMovies("popular", key) }

    fun loadTrendingMovies() = loadList(_trendingMovies) { api.getTrendingMovies(key) }

    fun loadTopRatedMovies() = loadList(_topRatedMovies) { api.getMovies("top_rated", key) }

    fun loadNowPlayingMovies() = loadList(_nowPlayingMovies) { api.getMovies("now_playing", key) }

    fun searchMovies(query: String) {
        // The old job is cancelled before the new one starts. Because request rethrows
        // CancellationException, a cancelled search writes neither results nor an error: typing
        // "har" then "harbor" leaves only the "harbor" results.
        searchJob?.cancel()
        searchJob = loadList(_searchResults) { api.searchMovies(key, query) }
    }

    fun loadSimilarMovies(movieId: Int) = loadList(_similarMovies) { api.getSimilarMovies(movieId, key) }

    /**
     * Not tracked like searchJob, so with two detail calls in flight, whichever finishes last sets
     * selectedMovie.
     */
    fun loadMovieDetails(movieId: Int) {
        request(_isLoading, _error, { api.getMovieDetails(movieId, key) }) { _selectedMovie.value = it }
    }

    fun clearSelectedMovie() {
        _selectedMovie.value = null
    }

    /**
     * Returns request's Job so searchMovies can keep it; only the results list of the
     * MoviesResponse reaches target.
     */
    private fun loadList(target: MutableLiveData<List<Movie>>, call: suspend () -> Response<MoviesResponse>) =
        request(_isLoading, _error, call) { target.value = it.results }
}

/**
 * Ignores modelClass and always builds a MoviesViewModel, reading the AI movie flag from config
 * each time create runs. The unchecked cast means it suits only requests for that class.
 */
class MoviesViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        MoviesViewModel(ConfigManager.loadConfig(context).aiMovieConfig.enabled) as T
}
