/*
 * Runs one API call in the view model's scope: isLoading is true while it runs, a successful body
 * goes to onResult, and an error status or a failure becomes a message in error.
 */
package com.ixleno.boxmovie.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Response

internal fun <T> ViewModel.request(
    isLoading: MutableLiveData<Boolean>,
    error: MutableLiveData<String?>,
    call: suspend () -> Response<T>,
    onResult: (T) -> Unit
): Job = viewModelScope.launch {
    isLoading.value = true
    try {
        val response = call()
        val body = response.body()
        if (response.isSuccessful && body != null) onResult(body)
        else error.value = "Could not load (error ${response.code()})"
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        error.value = "Network error: ${e.message}"
    } finally {
        isLoading.value = false
    }
}
