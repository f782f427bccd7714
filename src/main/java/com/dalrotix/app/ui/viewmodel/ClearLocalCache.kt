/*
 * Removes the active playlist's channels, movies and series, then clears the API service cache.
 */
package com.dalrotix.app.ui.viewmodel

import android.app.Application
import com.dalrotix.app.data.api.ReiDosCanaisApiService

suspend fun DalroTixViewModel.clearLocalCacheIo() {
    val pid = activePlaylistId
    // With no active playlist, only the cache is cleared.
    if (pid == null) {
        ReiDosCanaisApiService.clearCache(getApplication<Application>())
        return
    }

    db.liveChannelDao().deleteChannelsForPlaylist(pid)
    db.movieDao().deleteMoviesForPlaylist(pid)
    db.seriesDao().deleteSeriesForPlaylist(pid)
    ReiDosCanaisApiService.clearCache(getApplication<Application>())
}
