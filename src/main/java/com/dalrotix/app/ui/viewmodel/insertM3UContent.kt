/*
 * Stores a parsed M3U file as one playlist row, then its channels, movies and series, inserting
 * each list in fixed-size batches.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.PlaylistType
import com.dalrotix.app.data.parser.M3UParseResult
import java.io.File

suspend fun DalroTixViewModel.insertM3UContent(id: String, name: String, file: File, parseResult: M3UParseResult) {
    // A blank or whitespace-only name falls back to a default label.
    val safeName = name.ifBlank { "Arquivo M3U Local" }
    val playlist = Playlist(id = id, name = safeName, type = PlaylistType.M3U, url = file.toURI().toString(), lastUpdated = System.currentTimeMillis(), liveCount = parseResult.channels.size, movieCount = parseResult.movies.size, seriesCount = parseResult.series.size)
    db.playlistDao().insertPlaylist(playlist)
    parseResult.channels.chunked(500).forEach { db.liveChannelDao().insertChannels(it) }
    parseResult.movies.chunked(500).forEach { db.movieDao().insertMovies(it) }
    // Series go in batches of 150 rather than 500, so 400 series take three inserts.
    parseResult.series.chunked(150).forEach { db.seriesDao().insertSeries(it) }
}
