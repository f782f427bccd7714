/*
 * Builds a Playlist row whose live, movie and series counts are the sizes of the parsed lists,
 * inserts it, then inserts the channels, movies and series in batches. It opens no transaction
 * itself, so the caller must wrap it in one.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.PlaylistType
import com.dalrotix.app.data.parser.M3UParseResult

/** Insere metadados e streams parseados (transação aberta pelo chamador). */
internal suspend fun DalroTixViewModel.insertM3UPlaylistData(
    playlistId: String,
    name: String,
    m3uUrl: String,
    parseResult: M3UParseResult
) {
    // A blank or whitespace-only name falls back to the default label.
    val finalName = name.ifBlank { "Lista M3U" }
    val playlist = Playlist(
        id = playlistId,
        name = finalName,
        type = PlaylistType.M3U,
        url = m3uUrl.trim(),
        lastUpdated = System.currentTimeMillis(),
        liveCount = parseResult.channels.size,
        movieCount = parseResult.movies.size,
        seriesCount = parseResult.series.size
    )
    db.playlistDao().insertPlaylist(playlist)
    // Inserção em lotes por tipo de conteúdo.
    parseResult.channels.chunked(500).forEach { chunk ->
        db.liveChannelDao().insertChannels(chunk)
    }
    parseResult.movies.chunked(500).forEach { chunk ->
        db.movieDao().insertMovies(chunk)
    }
    // Series use chunks of 150 where the other two lists use 500; for example, 320 series are
    // inserted as 150, 150 and 20.
    parseResult.series.chunked(150).forEach { chunk ->
        db.seriesDao().insertSeries(chunk)
    }
}
