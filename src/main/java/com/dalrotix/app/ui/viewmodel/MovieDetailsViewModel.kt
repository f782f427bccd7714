/*
 * Drives a movie details screen by showing the local catalog item at once, then adding TMDB
 * metadata and gathering playable streams. loadMovieDetails sets a Success state and calls
 * fetchTmdbDetails, which looks up details on the IO dispatcher and calls resolveStream in both
 * its success and failure paths. resolveStream merges streams, reported both during progress and
 * in the final result, into allStreams with duplicate URLs dropped. Every update goes through the
 * single _uiState flow and changes only a Success state, leaving any other state as it is.
 */
package com.dalrotix.app.ui.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalrotix.app.data.api.TmdbApiClient
import com.dalrotix.app.data.api.getMovieDetails
import com.dalrotix.app.data.api.getMovieDetailsById
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.util.StreamResolutionState
import com.dalrotix.app.util.StreamResolver
import com.dalrotix.app.util.StreamSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class MovieDetailsViewModel : ViewModel() {

    /**
     * Starts as Loading, and only loadMovieDetails moves it to Success, so updates that arrive
     * before that are ignored.
     */
    private val _uiState = MutableStateFlow<MovieDetailsUiState>(MovieDetailsUiState.Loading)
    val uiState: StateFlow<MovieDetailsUiState> = _uiState.asStateFlow()

    fun loadMovieDetails(context: Context, localMovie: MovieItem) {
        viewModelScope.launch {
            // A non-blank streamUrl on the item becomes the initial selected stream, so allStreams
            // starts with one entry, or empty when the URL is blank. isResolvingStream starts true
            // because fetchTmdbDetails ends by calling resolveStream.
            _uiState.value = MovieDetailsUiState.Success(
                movie = localMovie,
                isLoadingTmdb = true,
                streamSource = if (localMovie.streamUrl.isNotBlank()) StreamSource(id = localMovie.id, title = localMovie.name, type = "movie", streamUrl = localMovie.streamUrl, quality = "HD", name = "Stream Direto") else null,
                allStreams = if (localMovie.streamUrl.isNotBlank()) listOf(StreamSource(id = localMovie.id, title = localMovie.name, type = "movie", streamUrl = localMovie.streamUrl, quality = "HD", name = "Stream Direto")) else emptyList(),
                isStreamAvailable = localMovie.streamUrl.isNotBlank(),
                isResolvingStream = true
            )

            fetchTmdbDetails(context, localMovie)
        }
    }

    fun resolveStream(context: Context, title: String, year: String?, tmdbId: String? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            _uiState.update { if (it is MovieDetailsUiState.Success) it.copy(isResolvingStream = true) else it }

            val result = StreamResolver.resolveStream(
                context = context, tmdbId = tmdbId, title = title, year = year, type = "movie",
                onProgress = { streams ->
                    _uiState.update {
                        if (it is MovieDetailsUiState.Success) {
                            // New streams first, duplicates by URL dropped
                            val merged = (streams + it.allStreams).distinctBy { s -> s.streamUrl }
                            // If progress reports stream A while allStreams holds B and A, merged
                            // is A then B and A becomes the selected stream. isNoAddonConfigured
                            // is cleared because some stream has arrived.
                            it.copy(streamSource = merged.firstOrNull() ?: it.streamSource, allStreams = merged, isStreamAvailable = merged.isNotEmpty(), isNoAddonConfigured = false)
                        } else it
                    }
                }
            )

            _uiState.update {
                if (it is MovieDetailsUiState.Success) {
                    // NoAddonConfigured raises the flag only when no stream was gathered at all,
                    // so a direct URL from the item keeps the flag off.
                    when (result) {
                        is StreamResolutionState.Available -> {
                            // Result streams go ahead of existing ones, but the selected stream is
                            // result.stream rather than the first merged entry.
                            val final = (result.allStreams + it.allStreams).distinctBy { s -> s.streamUrl }
                            it.copy(streamSource = result.stream, allStreams = final, isStreamAvailable = true, isResolvingStream = false, isNoAddonConfigured = false)
                        }
                        is StreamResolutionState.NoAddonConfigured -> it.copy(isResolvingStream = false, isNoAddonConfigured = it.allStreams.isEmpty())
                        else -> it.copy(isResolvingStream = false, isNoAddonConfigured = false)
                    }
                } else it
            }
        }
    }

    private fun fetchTmdbDetails(context: Context, localMovie: MovieItem) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val tmdbId = TmdbApiClient.extractTmdbIdFromString(localMovie.id)
                // An id starting with "tt", in any case, is passed as an IMDb id to the search by
                // name and year.
                val imdbId = if (localMovie.id.trim().startsWith("tt", ignoreCase = true)) localMovie.id.trim() else null

                // Lookup by TMDB id first, then fall back to a search by name and year
                val details = (if (tmdbId != null) TmdbApiClient.getMovieDetailsById(tmdbId) else null)
                    ?: TmdbApiClient.getMovieDetails(localMovie.name, localMovie.year, imdbId)

                _uiState.update { if (it is MovieDetailsUiState.Success) it.copy(tmdbData = details, isLoadingTmdb = false) else it }

                // Prefers the IMDb id, then the TMDB id, then the raw local id when details is
                // null.
                val resolvedId = details?.imdbId ?: details?.tmdbId?.toString() ?: localMovie.id
                resolveStream(context, localMovie.name, localMovie.year, resolvedId)
            } catch (e: Exception) {
                // On failure, TMDB loading ends without data and stream resolution still runs with
                // the local id.
                _uiState.update { if (it is MovieDetailsUiState.Success) it.copy(isLoadingTmdb = false) else it }
                resolveStream(context, localMovie.name, localMovie.year, localMovie.id)
            }
        }
    }
}
