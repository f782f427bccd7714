package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.SeriesItem

// Loads the playlist's series, leaving out entries whose id starts with "tmdb_".
internal suspend fun DalroTixViewModel.loadLocalSeriesWithoutTmdb(playlistId: String): List<SeriesItem> {
    // Filtering follows loading, so an all-"tmdb_" result yields an empty list.
    return loadSeriesPaged(playlistId).filterNot { it.id.startsWith("tmdb_") }
}
