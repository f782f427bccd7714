/*
 * Writes one Xtream playlist record, with its credentials and item counts, and then inserts its
 * channels, movies and series through their DAOs.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.PlaylistType
import com.dalrotix.app.data.model.SeriesItem

suspend fun DalroTixViewModel.saveXtreamPlaylist(
    playlistId: String,
    name: String,
    serverUrl: String,
    username: String,
    password: String,
    allChannels: List<LiveChannel>,
    allMovies: List<MovieItem>,
    allSeries: List<SeriesItem>,
) {
    // A blank name falls back to a fixed default label, and the counts come from the sizes of the
    // lists passed in, so they match what is inserted below.
    db.playlistDao().insertPlaylist(
        Playlist(
            id = playlistId,
            name = name.ifBlank { "Lista Xtream" },
            type = PlaylistType.XTREAM,
            url = serverUrl,
            username = username,
            password = password,
            liveCount = allChannels.size,
            movieCount = allMovies.size,
            seriesCount = allSeries.size,
        )
    )

    db.liveChannelDao().insertChannels(allChannels)
    db.movieDao().insertMovies(allMovies)
    db.seriesDao().insertSeries(allSeries)
}
