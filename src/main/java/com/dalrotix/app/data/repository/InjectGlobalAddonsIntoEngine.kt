/*
 * The playlist row is removed first, then its channel, movie and series rows, each through its own
 * DAO call keyed by the same id. If one call throws, the tables after it keep their rows.
 */
package com.dalrotix.app.data.repository

import com.dalrotix.app.data.local.AppDatabase
import com.dalrotix.app.data.local.PlaylistDao
import com.dalrotix.app.data.model.Playlist

/**
 * Deletes the playlist together with its live channels, movies and series.
 */
class InjectGlobalAddonsIntoEngine(
    private val playlistDao: PlaylistDao,
    private val playlist: Playlist,
    private val database: AppDatabase
) {
    suspend operator fun invoke() {
        val playlistId = playlist.id
        playlistDao.deletePlaylistById(playlistId)
        database.liveChannelDao().deleteChannelsForPlaylist(playlistId)
        database.movieDao().deleteMoviesForPlaylist(playlistId)
        database.seriesDao().deleteSeriesForPlaylist(playlistId)
    }
}
