package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.api.TmdbResult
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.util.StreamSource

/**
 * State of the series details: Loading until the local series is shown, then Success, which the
 * TMDB lookup and the episode stream resolution update in place.
 */
sealed class SeriesDetailsUiState {
    object Loading : SeriesDetailsUiState()

    data class Success(
        val series: SeriesItem?,
        val tmdbData: TmdbResult? = null,
        val isLoading: Boolean = false,
        val selectedEpisode: EpisodeItem? = null,
        val streams: List<StreamSource> = emptyList(),
        val isResolving: Boolean = false,
        val showNoAddonHint: Boolean = false
    ) : SeriesDetailsUiState()
}
