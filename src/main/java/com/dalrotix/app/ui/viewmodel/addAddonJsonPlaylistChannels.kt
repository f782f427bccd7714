package com.dalrotix.app.ui.viewmodel

import android.app.Application
import com.dalrotix.app.data.api.ReiDosCanaisApiService
import com.dalrotix.app.data.api.fetchLiveAddonChannels
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.PlaylistType

suspend fun DalroTixViewModel.addAddonJsonPlaylistChannels(targetUrl: String, playlistId: String, finalName: String) {
    val channels = ReiDosCanaisApiService.fetchLiveAddonChannels(targetUrl, playlistId, finalName)
    val playlist = Playlist(id = playlistId, name = finalName, type = PlaylistType.ADDON_JSON, url = targetUrl, lastUpdated = System.currentTimeMillis(), liveCount = channels.size, movieCount = 0, seriesCount = 0)
    // The playlist row is saved even when no channels came back, leaving older channels with
    // liveCount zero.
    db.playlistDao().insertPlaylist(playlist)
    // Existing channels are only replaced when the addon returned something
    if (channels.isNotEmpty()) {
        db.liveChannelDao().deleteChannelsForPlaylist(playlistId)
        // Batches of 500; for example, 1,201 channels become three inserts (500, 500, 201).
        channels.chunked(500).forEach { db.liveChannelDao().insertChannels(it) }
    }
    this.getApplication<Application>().let {
        ReiDosCanaisApiService.clearCache(it)
        ReiDosCanaisApiService.preloadInBackground(it)
    }
}
