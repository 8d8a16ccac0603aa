/*
 * Loads the TV list, one show's details, similar shows and a season's episodes from the API.
 * Similar shows come as Movie cards, since the details screen lists them in HorizontalMoviesAdapter.
 */
package com.ixleno.boxmovie.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixleno.boxmovie.AdsControlManager
import com.ixleno.boxmovie.data.api.ApiClient
import com.ixleno.boxmovie.data.model.Movie
import com.ixleno.boxmovie.data.model.SeasonDetails
import com.ixleno.boxmovie.data.model.TVShow

/**
 * Each call goes through request, so all of them share one isLoading flag and one error slot.
 * Nothing is cancelled, so when two calls for the same target overlap, the last to finish wins.
 */
class TVShowsViewModel : ViewModel() {
    /**
     * Getters, so the service and key are read fresh for every request.
     */
    private val api get() = ApiClient.apiService
    private val key get() = AdsControlManager.getTmdbApiKey()

    private val _tvShows = MutableLiveData<List<TVShow>>()
    val tvShows: LiveData<List<TVShow>> = _tvShows
    private val _selectedTVShow = MutableLiveData<TVShow?>()
    val selectedTVShow: LiveData<TVShow?> = _selectedTVShow
    private val _seasonDetails = MutableLiveData<SeasonDetails?>()
    val seasonDetails: LiveData<SeasonDetails?> = _seasonDetails
    private val _similarTVShows = MutableLiveData<List<Movie>>()
    val similarTVShows: LiveData<List<Movie>> = _similarTVShows
    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    fun loadPopularTVShows() {
        request(_isLoading, _error, { api.getPopularTVShows(key) }) { _tvShows.value = it.results }
    }

    fun loadTVShowDetails(tvShowId: Int) {
        request(_isLoading, _error, { api.getTVShowDetails(tvShowId, key) }) { _selectedTVShow.value = it }
    }

    /**
     * Each similar show becomes a Movie carrying only its id, its name in the second position and
     * its poster path; all other Movie fields keep their defaults.
     */
    fun loadSimilarTVShows(tvShowId: Int) {
        request(_isLoading, _error, { api.getSimilarTVShows(tvShowId, key) }) { response ->
            _similarTVShows.value = response.results.map { Movie(it.id, it.name, posterPath = it.posterPath) }
        }
    }

    /**
     * Replaces seasonDetails whole; switching seasons calls this again with the new seasonNumber.
     */
    fun loadSeasonDetails(tvShowId: Int, seasonNumber: Int) {
        request(_isLoading, _error, { api.getSeasonDetails(tvShowId, seasonNumber, key) }) {
            _seasonDetails.value = it
        }
    }

    /**
     * Posts null, which is why selectedTVShow is typed nullable.
     */
    fun clearSelectedTVShow() {
        _selectedTVShow.value = null
    }
}
