/*
 * Builds one series list from the selected playlist followed by each id in globalM3uIds, dropping
 * items whose id starts with "tmdb_". A shared seen set keeps only the first item per id, so
 * earlier playlists win duplicates.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.PlaylistType
import com.dalrotix.app.data.model.SeriesItem

internal suspend fun DalroTixViewModel.loadPlaylistSeries(
    selectedPl: Playlist?,
    playlistId: String,
    globalM3uIds: List<String>
): List<SeriesItem> {
    val collectedSeries = mutableListOf<SeriesItem>()
    val seen = hashSetOf<String>()
    if (selectedPl?.type != PlaylistType.ADDON_JSON) {
        addNonTmdbSeries(loadSeriesPaged(playlistId), collectedSeries, seen)
    }
    // The selected playlist was already loaded above unless it is an addon playlist
    globalM3uIds.forEach { id ->
        if (id != playlistId || selectedPl?.type == PlaylistType.ADDON_JSON) {
            addNonTmdbSeries(loadSeriesPaged(id), collectedSeries, seen)
        }
    }
    return collectedSeries
}

/**
 * seen.add returns false for an id already collected, so a later duplicate, even from another
 * playlist, is skipped.
 */
private fun addNonTmdbSeries(
    items: Iterable<SeriesItem>,
    collectedSeries: MutableList<SeriesItem>,
    seen: MutableSet<String>
) = items.asSequence()
    .filterNot { it.id.startsWith("tmdb_") }
    .forEach { item -> if (seen.add(item.id)) collectedSeries.add(item) }
