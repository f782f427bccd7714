/*
 * Drives a series details screen through one StateFlow that starts at Loading and becomes Success
 * once loadSeriesDetails runs, so that call must come first; every later update changes only a
 * Success state and otherwise leaves it as is. TMDB metadata is fetched on the IO dispatcher and
 * merged into the local series, and season 1 episodes are fetched when the series has none.
 * Further seasons are merged on demand. Stream resolution runs in a single cancellable job that
 * publishes streams through state and an optional callback, with the episode's own URL placed
 * first.
 */
package com.dalrotix.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalrotix.app.data.api.TmdbApiClient
import com.dalrotix.app.data.api.fetchSeasonEpisodes
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.SeasonItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.util.StreamSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class SeriesDetailsViewModel : ViewModel() {

    private val _uiState = MutableStateFlow<SeriesDetailsUiState>(SeriesDetailsUiState.Loading)
    val uiState: StateFlow<SeriesDetailsUiState> = _uiState.asStateFlow()

    /**
     * Holds the running resolveEpisodeStreams job so that a new request cancels the previous one;
     * the isActive checks then stop a cancelled run from overwriting state or calling its
     * callback.
     */
    private var streamJob: Job? = null

    fun loadSeriesDetails(localSeries: SeriesItem) {
        viewModelScope.launch {
            // Exibe o básico instantaneamente
            _uiState.value = SeriesDetailsUiState.Success(series = localSeries, tmdbData = null, isLoading = true)
            
            // Busca metadados do TMDB
            fetchTmdbDetails(localSeries)
        }
    }

    /**
     * Leaves the local series visible and only adds tmdbData, extra episodes and isLoading =
     * false, since loadSeriesDetails has already published a Success state.
     */
    private fun fetchTmdbDetails(series: SeriesItem) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val tmdbIdInt = TmdbApiClient.extractTmdbIdFromString(series.id)
                // Kept only when the trimmed id starts with "tt" in any case, e.g. " TT0903747 "
                // becomes "TT0903747"; any other id gives null.
                val tmdbIdString = series.id.trim().let { id -> if (id.startsWith("tt", ignoreCase = true)) id else null }
                
                // The elvis applies to the whole if-expression, so the title and year search runs
                // both when no numeric id was extracted and when the lookup by id returns null.
                val tmdbResult = if (tmdbIdInt != null) {
                    TmdbApiClient.getSeriesDetailsById(tmdbIdInt)
                } else {
                    null
                } ?: TmdbApiClient.getSeriesDetails(title = series.name, year = series.year, imdbId = tmdbIdString)

                // Sem temporadas locais: carrega a primeira temporada do TMDB
                if (series.seasons.isEmpty()) {
                    // Season 1 is used only when TMDB returns episodes for it; an empty list falls
                    // through to the generic update below with the original series.
                    val targetTmdbId = tmdbResult?.tmdbId
                    if (targetTmdbId != null) {
                        val firstSeasonEps = TmdbApiClient.fetchSeasonEpisodes(targetTmdbId, 1)
                        if (firstSeasonEps.isNotEmpty()) {
                            val season1 = SeasonItem(seasonNum = 1, name = "Temporada 1", episodes = firstSeasonEps)
                            
                            val updatedSeries = series.copy(
                                seasons = listOf(season1)
                            )

                            _uiState.update { state ->
                                if (state is SeriesDetailsUiState.Success) {
                                    state.copy(series = updatedSeries, tmdbData = tmdbResult, isLoading = false)
                                } else state
                            }
                            // Returning here skips the generic update, which would otherwise
                            // replace the series that now has season 1 with the original one.
                            return@launch
                        }
                    }
                }

                _uiState.update { state ->
                    if (state is SeriesDetailsUiState.Success) {
                        state.copy(series = series, tmdbData = tmdbResult, isLoading = false)
                    } else state
                }
            } catch (e: Exception) {
                _uiState.update { state ->
                    if (state is SeriesDetailsUiState.Success) {
                        state.copy(isLoading = false)
                    } else state
                }
            }
        }
    }

    fun loadSeasonEpisodes(seasonNum: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            // Works from a snapshot, so it does nothing unless details were already loaded.
            val currentState = _uiState.value
            if (currentState !is SeriesDetailsUiState.Success) return@launch
            
            // The id from TMDB metadata wins, then one extracted from the local id; with neither,
            // nothing is fetched.
            val tmdbId = currentState.tmdbData?.tmdbId ?: TmdbApiClient.extractTmdbIdFromString(currentState.series?.id) ?: return@launch
            val eps = TmdbApiClient.fetchSeasonEpisodes(tmdbId, seasonNum)
            
            // An empty result leaves existing seasons untouched.
            if (eps.isNotEmpty()) {
                val newSeason = SeasonItem(seasonNum = seasonNum, name = "Temporada $seasonNum", episodes = eps)
                
                _uiState.update { state ->
                    if (state is SeriesDetailsUiState.Success) {
                        // Replaces a season with the same number or appends it, then sorts; e.g.
                        // seasons [1, 3] plus 2 gives [1, 2, 3], and loading 3 again replaces it
                        // in place.
                        val existingSeasons = (state.series?.seasons ?: emptyList()).toMutableList()
                        val index = existingSeasons.indexOfFirst { it.seasonNum == seasonNum }
                        if (index >= 0) {
                            existingSeasons[index] = newSeason
                        } else {
                            existingSeasons.add(newSeason)
                        }
                        state.copy(series = state.series?.copy(seasons = existingSeasons.sortedBy { it.seasonNum }))
                    } else state
                }
            }
        }
    }

    fun resolveEpisodeStreams(
        context: android.content.Context, 
        episode: EpisodeItem,
        onStreamsReady: ((List<StreamSource>) -> Unit)? = null
    ) {
        // Cancelling first keeps results for an earlier episode from reaching the screen after a
        // new one is picked.
        streamJob?.cancel()
        streamJob = viewModelScope.launch(Dispatchers.IO) {
            // Clears old streams and the hint and sets isResolving before resolving, so no stale
            // list stays visible.
            _uiState.update { state ->
                if (state is SeriesDetailsUiState.Success) {
                    state.copy(
                        selectedEpisode = episode, 
                        streams = emptyList(),
                        isResolving = true,
                        showNoAddonHint = false
                    )
                } else state
            }

            // Read after the reset so that the ids and title come from the current Success state.
            val summary = _uiState.value as? SeriesDetailsUiState.Success
            // Id order is imdbId, then tmdbId as text, then the local series id; it is passed as
            // tmdbId.
            val imdbId = summary?.tmdbData?.imdbId ?: summary?.tmdbData?.tmdbId?.toString() ?: summary?.series?.id

            val result = com.dalrotix.app.util.StreamResolver.resolveStream(
                context = context,
                tmdbId = imdbId,
                title = summary?.series?.name,
                year = summary?.series?.year,
                type = "series",
                seasonNum = episode.seasonNum,
                episodeNum = episode.episodeNum
            ) { eligibleStreams ->
                // Add the episode's direct stream if available
                val rawUrl = episode.streamUrl
                // Whenever resolveStream invokes this lambda, the direct URL is put first;
                // distinctBy keeps the first item per URL, so the direct stream beats an addon
                // stream with the same URL. isResolving stays true until the final update.
                val finalStreams = if (rawUrl.isNotBlank()) {
                    val nativeStream = com.dalrotix.app.util.StreamSource(
                        id = episode.id,
                        title = episode.title,
                        type = "series",
                        streamUrl = rawUrl,
                        quality = "HD",
                        name = "Stream Direto"
                    )
                    listOf(nativeStream) + eligibleStreams
                } else {
                    eligibleStreams
                }.distinctBy { it.streamUrl }

                _uiState.update { state ->
                    if (state is SeriesDetailsUiState.Success && isActive) {
                        state.copy(
                            streams = finalStreams,
                            showNoAddonHint = false
                        )
                    } else state
                }

                if (isActive) onStreamsReady?.invoke(finalStreams)
            }

            // Only an Available result yields streams; any other result starts from an empty list.
            var finalStreams = if (result is com.dalrotix.app.util.StreamResolutionState.Available) {
                result.allStreams
            } else {
                emptyList()
            }

            val rawUrl = episode.streamUrl
            if (rawUrl.isNotBlank()) {
                val nativeStream = com.dalrotix.app.util.StreamSource(
                    id = episode.id,
                    title = episode.title,
                    type = "series",
                    streamUrl = rawUrl,
                    quality = "HD",
                    name = "Stream Direto"
                )
                // Drops addon entries that share the direct URL; e.g. addon streams with URLs x
                // and y and direct URL x give [direct x, addon y].
                finalStreams = listOf(nativeStream) + finalStreams.filter { it.streamUrl != rawUrl }
            }

            // The hint appears only when no addon is configured and there is no direct URL either,
            // since a direct stream alone is still playable.
            val showHint = result is com.dalrotix.app.util.StreamResolutionState.NoAddonConfigured && finalStreams.isEmpty()

            // The final update ends resolution and is skipped when the job was cancelled, leaving
            // state to the newer request.
            _uiState.update { state ->
                if (state is SeriesDetailsUiState.Success && isActive) {
                    state.copy(
                        streams = finalStreams, 
                        isResolving = false,
                        showNoAddonHint = showHint
                    )
                } else state
            }

            if (isActive) onStreamsReady?.invoke(finalStreams)
        }
    }

    /**
     * Resets only the episode selection fields; the series, seasons and TMDB data stay as they
     * are.
     */
    fun clearSelectedEpisode() {
        _uiState.update { state ->
            if (state is SeriesDetailsUiState.Success) {
                state.copy(
                    selectedEpisode = null, 
                    streams = emptyList(),
                    isResolving = false,
                    showNoAddonHint = false
                )
            } else state
        }
    }
}
