/*
 * Replaces every stored channel, movie and series of one playlist with a parse result, then saves
 * the playlist with a fresh timestamp and the three counts. It opens no transaction itself, and
 * PlaylistParseTransaction wraps it in one.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.parser.M3UParseResult

internal suspend fun DalroTixViewModel.PlaylistParseStore(
        playlistId: String,
        parseResult: M3UParseResult,
        playlist: Playlist
    ) {
        db.liveChannelDao().deleteChannelsForPlaylist(playlistId)
        db.movieDao().deleteMoviesForPlaylist(playlistId)
        db.seriesDao().deleteSeriesForPlaylist(playlistId)

        parseResult.channels.chunked(500).forEach { chunk -> db.liveChannelDao().insertChannels(chunk) }
        parseResult.movies.chunked(500).forEach { chunk -> db.movieDao().insertMovies(chunk) }
        // Series go in 150 at a time rather than 500, so 320 series insert as 150, 150 and 20.
        parseResult.series.chunked(150).forEach { chunk -> db.seriesDao().insertSeries(chunk) }

        val updatedPlaylist = playlist.copy(
            lastUpdated = System.currentTimeMillis(),
            liveCount = parseResult.channels.size,
            movieCount = parseResult.movies.size,
            seriesCount = parseResult.series.size
        )
        db.playlistDao().insertPlaylist(updatedPlaylist)
    }
