/*
 * Collects a playlist's movies plus those of global playlists, drops tmdb_-prefixed items and
 * keeps the first movie for each stream key.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.PlaylistType

suspend fun DalroTixViewModel.playlistMovies(
    selectedPl: Playlist?,
    playlistId: String,
    globalM3uIds: List<String>,
): List<MovieItem> {
    val out = ArrayList<MovieItem>()
    val seenKey = HashSet<String>()

    fun pushMoviesExcludingTmdb(list: List<MovieItem>) {
        // The key is the URL before "|", or the movie id when that part is blank, so movies
        // without a URL are deduplicated by id.
        list.filter { !it.id.startsWith("tmdb_") }.forEach { m ->
            val k = m.streamUrl.substringBefore("|").ifBlank { m.id }
            if (seenKey.add(k)) out.add(m)
        }
    }

    // A null selectedPl also passes, so its playlist is still loaded.
    if (selectedPl?.type != PlaylistType.ADDON_JSON) {
        pushMoviesExcludingTmdb(loadMoviesPaged(playlistId))
    }
    // Выбранный плейлист уже загружен выше, если он не ADDON_JSON
    globalM3uIds.forEach { pid ->
        if (pid != playlistId || selectedPl?.type == PlaylistType.ADDON_JSON) {
            pushMoviesExcludingTmdb(loadMoviesPaged(pid))
        }
    }
    return out
}
