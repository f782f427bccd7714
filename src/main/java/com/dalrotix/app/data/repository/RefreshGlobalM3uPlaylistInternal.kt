/*
 * Refreshes one global M3U playlist whose id carries the "global_m3u_" prefix, returning true only
 * when new content was stored. It first reloads the shared set of global M3U lists and publishes
 * it to the sync manager's cache, memory and flow. It then resolves the source URL and name,
 * downloads and parses the file, and swaps the playlist's rows in Room. Last, it clears resolved
 * streams and notifies listeners.
 */
package com.dalrotix.app.data.repository

import android.content.Context
import androidx.room.withTransaction
import com.dalrotix.app.data.local.AppDatabase
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.PlaylistType
import com.dalrotix.app.util.StreamResolver
import kotlinx.coroutines.CoroutineScope

/**
 * Refresca una lista M3U global: descarga desde la URL de la lista (o la de la playlist guardada),
 * parsea y reemplaza contenido en Room.
 */
suspend fun CoroutineScope.refreshGlobalM3uPlaylistInternal(
    context: Context,
    playlistId: String
): Boolean {
    val ctx = context.applicationContext
    if (!playlistId.startsWith("global_m3u_")) return false
    // The first non-null result wins: the remote source, then the backend API, then the local
    // cache.
    var lists = GlobalAddonSyncManager.fetchGlobalM3uFromSupabase()
        ?: GlobalAddonSyncManager.fetchGlobalM3uFromBackendApi()
        ?: GlobalAddonSyncManager.loadCachedGlobalM3uLists(ctx)
    // An empty result is not published, so a failed fetch leaves the existing cache and flow as
    // they are.
    if (lists.isNotEmpty()) {
        GlobalAddonSyncManager.saveGlobalM3uToLocalCache(ctx, lists)
        GlobalAddonSyncManager.inMemoryGlobalM3u = lists
        GlobalAddonSyncManager._globalM3uFlow.value = lists
    }
    val listId = playlistId.removePrefix("global_m3u_")
    val item = lists.firstOrNull { it.id == listId }
    val db = AppDatabase.getDatabase(ctx)
    val row = db.playlistDao().getPlaylistById(playlistId)
    // The fresh list entry takes priority over the stored row. With neither, there is nothing to
    // download and the refresh fails.
    val url = item?.url ?: row?.url ?: return false
    val displayName = item?.name ?: row?.name ?: "Lista M3U Global"
    val m3uOut = GlobalAddonSyncManager.getCachedM3uFile(ctx, playlistId)
    val indexOut = GlobalAddonSyncManager.getCachedIndexFile(ctx, playlistId)
    val parsed = GlobalAddonSyncManager.downloadAndParseM3u(
        url,
        playlistId,
        m3uOut,
        indexOut
    ) ?: return false
    // A parse that yields nothing counts as failure, so the existing rows are not wiped out by an
    // empty download.
    if (parsed.channels.size + parsed.movies.size + parsed.series.size == 0) return false

    // Deleting and reinserting inside one transaction keeps readers from seeing a half-emptied
    // playlist, and a failure rolls back to the old content.
    db.withTransaction {
        db.liveChannelDao().deleteChannelsForPlaylist(playlistId)
        db.movieDao().deleteMoviesForPlaylist(playlistId)
        db.seriesDao().deleteSeriesForPlaylist(playlistId)

        parsed.channels.chunked(500).forEach { db.liveChannelDao().insertChannels(it) }
        parsed.movies.chunked(500).forEach { db.movieDao().insertMovies(it) }
        // Series go in smaller batches, so 400 series insert as 150, 150 and 100.
        parsed.series.chunked(150).forEach { db.seriesDao().insertSeries(it) }

        db.playlistDao().insertPlaylist(
            Playlist(
                id = playlistId,
                name = displayName,
                type = PlaylistType.M3U,
                url = url,
                lastUpdated = System.currentTimeMillis(),
                liveCount = parsed.channels.size,
                movieCount = parsed.movies.size,
                seriesCount = parsed.series.size
            )
        )
    }
    // This runs after the commit, so streams resolved against the old rows are not reused.
    StreamResolver.clearResolvedCache()
    GlobalAddonSyncManager.notifyGlobalM3uRoomUpdated()
    return true
}
