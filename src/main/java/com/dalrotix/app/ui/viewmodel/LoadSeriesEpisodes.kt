/*
 * Fills the caller's seasons reference from one of two sources: user add-on catalogs, searched
 * across all stored playlists, or an Xtream series-details request. A fetched list replaces the
 * seasons only when it is non-empty. Exceptions are logged and leave the references unchanged.
 */
package com.dalrotix.app.ui.viewmodel

import android.util.Log
import com.dalrotix.app.data.api.XtreamApiClient
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.PlaylistType
import com.dalrotix.app.data.model.SeasonItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.model.StremioMetaDetail
import com.dalrotix.app.data.repository.UserAddonCatalogRepository
import kotlin.jvm.internal.Ref

internal suspend fun DalroTixViewModel.loadSeriesEpisodes(
    isCustomAddonSeries: Boolean,
    targetSeries: SeriesItem,
    customMetaDetail: Ref.ObjectRef<StremioMetaDetail?>,
    seasons: Ref.ObjectRef<List<SeasonItem>>,
    playlist: Playlist?,
) {
    if (isCustomAddonSeries) {
        try {
            val compactPlaylists = db.playlistDao().getAllPlaylists()
            val custom = UserAddonCatalogRepository.fetchMetaSeasonsForSeries(
                compactPlaylists,
                targetSeries,
            )
            // The meta detail is stored even when the season list comes back empty.
            customMetaDetail.element = custom.first
            if (custom.second.isNotEmpty()) {
                seasons.element = custom.second
            }
        } catch (e: Exception) {
            Log.e("DalroTixViewModel", "Error loading custom add-on /meta episodes: ${e.message}")
        }
        return
    }
    // Non-Xtream playlists, or ones missing a username or password, leave the seasons untouched.
    if (playlist == null || playlist.type != PlaylistType.XTREAM || playlist.username == null || playlist.password == null) {
        return
    }
    try {
        val xApi = XtreamApiClient(playlist.url, playlist.username, playlist.password)
        // The series id is passed as both arguments.
        val episodes = xApi.getSeriesDetails(targetSeries.id, targetSeries.id)
        if (episodes.isNotEmpty()) {
            seasons.element = episodes
        }
    } catch (e: Exception) {
        Log.e("DalroTixViewModel", "Error loading IPTV series episodes: ${e.message}")
    }
}
