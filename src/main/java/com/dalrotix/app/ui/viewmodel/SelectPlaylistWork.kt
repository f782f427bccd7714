/*
 * Loads one playlist's channels, movies and series and puts them into the view model's lists.
 * First it shows banners from the showcase cache or refreshes them. It then reads the playlist,
 * the merge set, and each content list in turn on the IO dispatcher. Playlists whose ids start
 * with "global_m3u_" are merged into every load. The overlay flag picks between a visible loading
 * and error state and a quieter background run.
 */
package com.dalrotix.app.ui.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.viewModelScope
import com.dalrotix.app.data.model.PlaylistType
import com.dalrotix.app.util.StreamResolver
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun DalroTixViewModel.selectPlaylistWork(
    showLoadingOverlay: Boolean,
    playlistId: String,
    myGeneration: Long,
) {
    val application = getApplication<Application>()
    if (showLoadingOverlay) {
        isLoading = true
        errorMessage = null
    }
    try {
        val preloaded = preloadHomeShowcaseFromCache(playlistId)
        // Banners are refreshed when the cache preload fails or leaves no featured banners.
        if (!preloaded || featuredBannerItems.isEmpty()) {
            refreshFeaturedBanners(playlistId)
        }

        if (!showLoadingOverlay) {
            // Background runs, with no overlay, wait 650 ms before reading the playlist.
            delay(650L)
        }

        val selectedPlaylist = withContext(Dispatchers.IO) {
            loadSelectedPlaylist(playlistId)
        }

        // For ADDON_JSON playlists, a non-blank URL is saved as the active addon URL and that
        // playlist's stored content is deleted before loading.
        if (selectedPlaylist != null && selectedPlaylist.type == PlaylistType.ADDON_JSON) {
            val triggerUrl = selectedPlaylist.url
            if (!triggerUrl.isNullOrBlank()) {
                StreamResolver.saveActiveAddonUrl(application, triggerUrl!!)
            }
            withContext(Dispatchers.IO) {
                deletePlaylistContent(playlistId)
            }
        }

        val playlistsForMerge = withContext(Dispatchers.IO) {
            allPlaylistsForMerge()
        }

        val mergedIds = playlistsForMerge.filter { it.id.startsWith("global_m3u_") }.map { it.id }

        val loadedChannels = withContext(Dispatchers.IO) {
            playlistChannels(playlistId, playlistsForMerge, "global_m3u_", mergedIds)
        }

        val loadedMovies = withContext(Dispatchers.IO) {
            playlistMovies(selectedPlaylist, playlistId, mergedIds)
        }

        val loadedSeries = withContext(Dispatchers.IO) {
            loadPlaylistSeries(selectedPlaylist, playlistId, mergedIds)
        }

        // Stores a signature of the merge set used for this load.
        lastMergedGlobalM3uSnapshot = buildGlobalM3uSignature(playlistsForMerge)

        // The lists are replaced only after all three loads succeed, so a failure keeps the old
        // content on screen.
        channels.clear()
        channels.addAll(loadedChannels)
        movies.clear()
        movies.addAll(loadedMovies)
        seriesList.clear()
        seriesList.addAll(loadedSeries)
        homeCategoryCarousels.clear()
        homePreviewMovies.clear()
        homePreviewSeries.clear()

        // The map rebuild is launched separately and not awaited.
        viewModelScope.launch(Dispatchers.IO) {
            rebuildCleanMaps(loadedMovies, loadedSeries)
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the generic catch below does not report it as a load error.
        throw e
    } catch (e: Exception) {
        if (showLoadingOverlay) {
            errorMessage = "Erro ao carregar conteúdo da lista: ${e.localizedMessage}"
        } else {
            Log.w("DalroTixViewModel", "Erro silencioso ao carregar lista em segundo plano: ${e.message}")
        }
    } finally {
        // isLoading is cleared only while selectPlaylistGeneration still equals this call's
        // generation.
        if (showLoadingOverlay && selectPlaylistGeneration == myGeneration) {
            isLoading = false
        }
    }
}
