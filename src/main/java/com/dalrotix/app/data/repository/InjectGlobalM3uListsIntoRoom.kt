/*
 * Injects parsed M3U content into Room for one playlist id. It clears that playlist's old channel,
 * movie and series rows, inserts the parsed rows in batches, and then writes the playlist record
 * with fresh counts and a timestamp. The class above only deletes.
 */
package com.dalrotix.app.data.repository

import com.dalrotix.app.data.local.AppDatabase
import com.dalrotix.app.data.local.PlaylistDao
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.PlaylistType
import com.dalrotix.app.data.parser.M3UParseResult

/**
 * Deletes the playlist together with its live channels, movies and series.
 */
class InjectGlobalM3uListsIntoRoom(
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

internal suspend fun injectGlobalM3uListsIntoRoom(
    db: AppDatabase,
    playlistId: String,
    parsed: M3UParseResult,
    playlistDao: PlaylistDao,
    item: GlobalM3uList
) {
    // Deleting first means entries that are missing from the new parse do not stay behind.
    db.liveChannelDao().deleteChannelsForPlaylist(playlistId)
    db.movieDao().deleteMoviesForPlaylist(playlistId)
    db.seriesDao().deleteSeriesForPlaylist(playlistId)

    // Inserting in batches keeps each insert call bounded. For example, 1,200 channels go in as
    // batches of 500, 500 and 200, and series use batches of 150.
    parsed.channels.chunked(500).forEach { db.liveChannelDao().insertChannels(it) }
    parsed.movies.chunked(500).forEach { db.movieDao().insertMovies(it) }
    parsed.series.chunked(150).forEach { db.seriesDao().insertSeries(it) }

    // The record is written after all the content rows, and its counts are taken from the parsed
    // list sizes.
    playlistDao.insertPlaylist(
        Playlist(
            id = playlistId,
            name = item.name,
            type = PlaylistType.M3U,
            url = item.url,
            lastUpdated = System.currentTimeMillis(),
            liveCount = parsed.channels.size,
            movieCount = parsed.movies.size,
            seriesCount = parsed.series.size
        )
    )
}
