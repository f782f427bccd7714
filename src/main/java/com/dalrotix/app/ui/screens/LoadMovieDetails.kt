/*
 * Fetches a detailed version of the current movie through an optional callback, holding the
 * loading flag true until that callback delivers.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

import com.dalrotix.app.data.model.MovieItem

internal suspend fun loadMovieDetails(
    onLoadDetails: ((MovieItem, (MovieItem) -> Unit) -> Unit)?,
    isLoadingDetails: MutableState<Boolean>,
    currentMovie: MutableState<MovieItem>
) {
    // A null callback leaves both states unchanged.
    onLoadDetails?.let { loadDetails ->
        isLoadingDetails.value = true
        loadDetails(currentMovie.value) { detailedMovie ->
            currentMovie.value = detailedMovie
            isLoadingDetails.value = false
        }
    }
}
