/*
 * Passes the current seasons to the callback first. For a local playlist series, it then reloads
 * the series list on the IO dispatcher without "tmdb_" entries.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.SeasonItem
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun DalroTixViewModel.applySeriesSeasons(
    onLoaded: (List<SeasonItem>) -> Unit,
    seasons: Ref.ObjectRef<List<SeasonItem>>,
    isLocalPlaylistSeries: Boolean,
    playlistId: String,
) {
    onLoaded(seasons.element)
    if (!isLocalPlaylistSeries) return
    val localOnly = withContext(Dispatchers.IO) {
        loadLocalSeriesWithoutTmdb(playlistId)
    }
    // Clear and add run after the IO call returns, so the list is only emptied once the
    // replacement is ready.
    seriesList.clear()
    seriesList.addAll(localOnly)
}
