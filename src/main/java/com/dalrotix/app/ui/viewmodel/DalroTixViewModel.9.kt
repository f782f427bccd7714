package com.dalrotix.app.ui.viewmodel

import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dalrotix.app.data.local.AppDatabase
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.PlaylistType
import com.dalrotix.app.data.repository.GlobalAddonSyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DalroTixViewModel(application: Application) : AndroidViewModel(application) {

    // ─── Database ────────────────────────────────────────────────────────────────
    private val db: AppDatabase

    // ─── State ───────────────────────────────────────────────────────────────────
    val playlists: SnapshotStateList<Playlist>

    val favoriteIdsSet: MutableState<Set<String>>

    private var lastMergedGlobalM3uSnapshot: Map<String, String>? = null

    /** Loads playlists, home showcase, favorites and history, then starts a background global sync. */
    private fun loadInitialData() {
        viewModelScope.launch {
            val loadedPlaylists = withContext(Dispatchers.IO) { db.playlistDao().getAllPlaylists() }
            playlists.clear(); playlists.addAll(loadedPlaylists)
            val startupPlaylist = pickPreferredPlaylist(loadedPlaylists)
            val cacheRestored = preloadHomeShowcaseFromCache(startupPlaylist?.id)
            if (featuredBannerItems.isNotEmpty()) setLoadingFeaturedBanners(false)
            if (!cacheRestored || featuredBannerItems.isEmpty()) {
                // A restored cache with no banners refreshes without forcing. With no playlist,
                // the shared home showcase key is used.
                refreshFeaturedBanners(startupPlaylist?.id ?: "__home_showcase__", forceRefresh = !cacheRestored)
            }
            if (playlists.isNotEmpty() && activePlaylistId == null) {
                pickPreferredPlaylist(playlists)?.let { selectPlaylist(it.id, false) }
            }
            val loadedFavorites = withContext(Dispatchers.IO) { db.favoriteDao().getAllFavorites() }
            favorites.clear(); favorites.addAll(loadedFavorites)
            // Favorites without a contentId are kept in the list but left out of this set.
            favoriteIdsSet.value = loadedFavorites.mapNotNull { it.contentId }.toSet()
            val historyItems      = withContext(Dispatchers.IO) { db.historyDao().getAllHistory() }
            val continueWatchItems = withContext(Dispatchers.IO) { db.historyDao().getContinueWatchingHistory() }
            history.clear(); history.addAll(historyItems)
            continueWatching.clear(); continueWatching.addAll(continueWatchItems)
            // Started last, after local state is filled from Room.
            GlobalAddonSyncManager.syncIfStaleInBackground(getApplication<Application>())
        }
    }

    // Prefers a non-global M3U/Xtream playlist, then any M3U/Xtream playlist, then the first one.
    private fun pickPreferredPlaylist(list: List<Playlist>): Playlist? {
        return list
            .filterNot { it.id.startsWith("global_addon_") || it.id.startsWith("global_m3u_") }
            .firstOrNull { it.type == PlaylistType.M3U || it.type == PlaylistType.XTREAM }
            ?: list.firstOrNull { it.type == PlaylistType.M3U || it.type == PlaylistType.XTREAM }
            ?: list.firstOrNull()
    }

    private fun buildGlobalM3uSignature(list: List<Playlist>): Map<String, String> {
        return list
            .filter { it.id.startsWith("global_m3u_") && (it.liveCount + it.movieCount + it.seriesCount) > 0 }
            .associate { it.id to "${it.url.orEmpty().trim()}|${it.liveCount}|${it.movieCount}|${it.seriesCount}" }
    }

    /**
     * Reloads all playlists from Room into [playlists] after a global M3U sync. The playlist is
     * selected again when the active one is gone or the global M3U signature has changed.
     */
    private suspend fun onGlobalM3uUpdatedFromSync() {
        val reloaded = withContext(Dispatchers.IO) { db.playlistDao().getAllPlaylists() }
        playlists.clear(); playlists.addAll(reloaded)
        val newSnap = buildGlobalM3uSignature(reloaded)
        // This is true for any active playlist still in the reloaded list, global or not.
        val globalStillPresent = activePlaylistId != null && reloaded.any { it.id == activePlaylistId }
        val m3uDataChanged = newSnap != lastMergedGlobalM3uSnapshot
        // Reselects only when the active playlist vanished or the global M3U signature changed.
        // The first call always counts as changed, since any map differs from the initial null
        // snapshot.
        if (!globalStillPresent || m3uDataChanged) {
            lastMergedGlobalM3uSnapshot = newSnap
            val nextId = when {
                globalStillPresent -> activePlaylistId
                else -> pickPreferredPlaylist(reloaded)?.id
            }
            nextId?.let { selectPlaylist(it, false) }
        }
    }

    private suspend fun loadChannelsPaged(playlistId: String): List<LiveChannel> {
        val pageSize = 1000
        val allChannels = mutableListOf<LiveChannel>()
        var offset = 0
        while (true) {
            val page = db.liveChannelDao().getChannelsForPlaylistPaged(playlistId, pageSize, offset)
            if (page.isEmpty()) break
            allChannels.addAll(page)
            // A short page marks the end, so no extra query is made. With 2500 rows the pages are
            // 1000, 1000 and 500; with exactly 2000 a third query returns empty and stops the
            // loop.
            if (page.size < pageSize) break
            offset += pageSize
        }
        return allChannels
    }

    private suspend fun loadMoviesPaged(playlistId: String): List<MovieItem> {
        val pageSize = 1000
        val allMovies = mutableListOf<MovieItem>()
        var offset = 0
        while (true) {
            val page = db.movieDao().getMoviesForPlaylistPaged(playlistId, pageSize, offset)
            if (page.isEmpty()) break
            allMovies.addAll(page)
            if (page.size < pageSize) break
            offset += pageSize
        }
        return allMovies
    }

}
