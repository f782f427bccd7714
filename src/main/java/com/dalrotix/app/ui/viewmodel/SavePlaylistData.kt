/*
 * Replaces everything stored for one playlist with freshly loaded channels, movies and series,
 * then saves the playlist with new counts and update time.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.SeriesItem

internal suspend fun DalroTixViewModel.savePlaylistData(
    playlistId: String,
    allChannels: List<LiveChannel>,
    allMovies: List<MovieItem>,
    allSeries: List<SeriesItem>,
    playlist: Playlist,
) {
    // Clear previous batch
    db.liveChannelDao().deleteChannelsForPlaylist(playlistId)
    // Deletion comes before insertion, so items dropped from the source do not remain.
    db.movieDao().deleteMoviesForPlaylist(playlistId)
    db.seriesDao().deleteSeriesForPlaylist(playlistId)

    db.liveChannelDao().insertChannels(allChannels)
    db.movieDao().insertMovies(allMovies)
    db.seriesDao().insertSeries(allSeries)

    // Counts come from the inserted lists, so buildGlobalM3uSignature sees the new numbers.
    val updatedPlaylist = playlist.copy(
        lastUpdated = System.currentTimeMillis(),
        liveCount = allChannels.size,
        movieCount = allMovies.size,
        seriesCount = allSeries.size,
    )
    db.playlistDao().insertPlaylist(updatedPlaylist)
}
