package com.dalrotix.app.ui.viewmodel

import android.app.Application
import android.util.Log
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.repository.TmdbRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DalroTixViewModel(app: Application) : AndroidViewModel(app) {

    // ────────────────────────── State ──────────────────────────
    private val searchChannels = SnapshotStateList<LiveChannel>()
    private val searchMovies   = SnapshotStateList<MovieItem>()
    private val searchSeries   = SnapshotStateList<SeriesItem>()
    private val searchEpisodes = SnapshotStateList<Pair<SeriesItem, EpisodeItem>>()
    private var searchJob: Job? = null

    // ────────────────────────── Settings ──────────────────────────
    fun updateAllPlaylists() {
        viewModelScope.launch {
            setLoading(true)
            try {
                withContext(Dispatchers.IO) { updateAllPlaylistsIo(this@DalroTixViewModel) }
                refreshPlaylists()
                val list = withContext(Dispatchers.IO) { loadUserPlaylists(this@DalroTixViewModel) }
                for (playlist in list) {
                    updatePlaylist(playlist.id)
                }
            } finally {
                // Runs even if an update throws, so loading never stays on.
                setLoading(false)
            }
        }
    }

    fun onSearchQueryChanged(query: String, scope: String = "ALL") {
        setSearchQuery(query)
        // Only the newest query may write results; a slower older search could otherwise overwrite
        // them.
        searchJob?.cancel()
        val trimmed = query.trim()
        if (trimmed.isEmpty()) {
            searchChannels.clear()
            searchMovies.clear()
            searchSeries.clear()
            searchEpisodes.clear()
            setSearching(false)
            return
        }
        searchJob = viewModelScope.launch {
            setSearching(true)
            try {
                // The delay is cancellable, so a new keystroke within 350 ms cancels this job
                // before any TMDB request is made.
                delay(350) // debounce
                val (movies, series) = when (scope) {
                    "MOVIE"  -> TmdbRepository.searchMovies(trimmed) to emptyList<SeriesItem>()
                    "SERIES" -> emptyList<MovieItem>() to TmdbRepository.searchSeries(trimmed)
                    else     -> TmdbRepository.searchMulti(trimmed)
                }

                // TMDB returns no channels or episodes, so those lists are emptied.
                getSearchChannels().clear()
                getSearchEpisodes().clear()
                getSearchMovies().clear()
                getSearchMovies().addAll(movies)
                getSearchSeries().clear()
                getSearchSeries().addAll(series)
            } catch (e: Exception) {
                // Rethrown so that cancellation by a newer query actually stops this job instead
                // of being logged as a search error.
                if (e is CancellationException) throw e
                Log.e("DalroTixViewModel", "TMDB search error: ${e.message}")
            } finally {
                setSearching(false)
            }
        }
    }

    fun clearHistory() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { clearHistoryIo(this@DalroTixViewModel) }
            refreshHistory()
        }
    }

    fun clearLocalCache() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { clearLocalCacheIo(this@DalroTixViewModel) }
            getActivePlaylistId()?.let { selectPlaylist(it) }
        }
    }

    private fun sanitizeSeriesName(name: String): String {
        var s = name
        
        // Removes bracketed or parenthesized parts, e.g. "Lost (2004) Dublado 720p" ends up as
        // "Lost".
        s = s.replace(Regex("[\\[\\(].*?[\\]\\)]"), "")
        
        val removeList = listOf(
            "dublado", "legendado", "dub", "leg", "dual", "audio", "nacional", "multi",
            "1080p", "720p", "480p", "4k", "uhd", "fhd", "hd", "sd", "hevc", "h264", "h265",
            "web-dl", "webrip", "bluray", "fhd", "tv", "redecanais"
        )
        for (word in removeList) {
            // Word boundaries keep "hd" from matching inside a longer word, and matching ignores
            // case.
            s = s.replace(Regex("\\b$word\\b", RegexOption.IGNORE_CASE), " ")
        }
        
        s = s.replace(Regex("\\s-\\s"), " ")
        s = s.replace(Regex("\\s+"), " ").trim()
        // If everything was stripped, as with "[HD]", the original name is returned rather than an
        // empty string.
        return if (s.isBlank()) name else s
    }
}
