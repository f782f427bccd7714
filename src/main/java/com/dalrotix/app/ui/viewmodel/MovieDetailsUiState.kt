/*
 * Describes the movie details screen as loading, a failure message, or a success that carries the
 * movie, optional TMDB data and stream state. Success defaults to TMDB still loading and no stream
 * resolved, so callers set only what they know.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.api.TmdbResult
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.util.StreamSource

sealed class MovieDetailsUiState {
    object Loading : MovieDetailsUiState()
    data class Success(
        val movie: MovieItem?,
        val tmdbData: TmdbResult? = null,
        val isLoadingTmdb: Boolean = true,
        val streamSource: StreamSource? = null,
        val allStreams: List<StreamSource> = emptyList(),
        val isStreamAvailable: Boolean = false,
        val isResolvingStream: Boolean = false,
        val isNoAddonConfigured: Boolean = false
    ) : MovieDetailsUiState()

    data class Error(val message: String) : MovieDetailsUiState()
}
