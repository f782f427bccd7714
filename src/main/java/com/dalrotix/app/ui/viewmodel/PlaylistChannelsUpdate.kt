/*
 * Refreshes a playlist's live channels from an addon URL, replaces the stored channels only when
 * the fetch returns some, saves the playlist with a new timestamp, then clears and re-preloads the
 * addon service cache.
 */
package com.dalrotix.app.ui.viewmodel

import android.app.Application
import com.dalrotix.app.data.api.ReiDosCanaisApiService
import com.dalrotix.app.data.api.fetchLiveAddonChannels
import com.dalrotix.app.data.model.Playlist

internal suspend fun DalroTixViewModel.PlaylistChannelsUpdate(
        targetUrl: String?,
        playlistId: String,
        playlist: Playlist
    ) {
        val channels = if (!targetUrl.isNullOrBlank()) {
            ReiDosCanaisApiService.fetchLiveAddonChannels(
                addonBaseUrl = targetUrl,
                playlistId = playlistId,
                addonName = playlist.name
            )
        } else {
            emptyList()
        }

        // An empty result, including a null or blank URL, keeps the old rows and liveCount. A
        // result of 1,200 channels is inserted as chunks of 500, 500 and 200.
        if (channels.isNotEmpty()) {
            db.liveChannelDao().deleteChannelsForPlaylist(playlistId)
            channels.chunked(500).forEach { chunk -> db.liveChannelDao().insertChannels(chunk) }
        }

        val updatedPlaylist = playlist.copy(
            lastUpdated = System.currentTimeMillis(),
            liveCount = if (channels.isNotEmpty()) channels.size else playlist.liveCount,
        )
        db.playlistDao().insertPlaylist(updatedPlaylist)

        ReiDosCanaisApiService.clearCache(getApplication<Application>())
        ReiDosCanaisApiService.preloadInBackground(getApplication<Application>())
    }
