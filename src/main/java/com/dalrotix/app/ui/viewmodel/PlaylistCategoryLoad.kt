/*
 * Loads a playlist's live channels, movies and series from an Xtream client, first turning each
 * category list into an id-to-name map that goes to the matching stream request.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.api.XtreamApiClient
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem

internal suspend fun PlaylistCategoryLoad(
        client: XtreamApiClient,
        playlistId: String
    ): Triple<List<LiveChannel>, List<MovieItem>, List<SeriesItem>> {
        // associate keeps the last name for a repeated id, and all three maps are fetched one
        // after another before any stream call.
        val liveCategories = client.getLiveCategories().associate { it.id to it.name }
        val vodCategories = client.getVodCategories().associate { it.id to it.name }
        val seriesCategories = client.getSeriesCategories().associate { it.id to it.name }

        return Triple(
            client.getLiveStreams(playlistId, liveCategories),
            client.getVodStreams(playlistId, vodCategories),
            client.getSeries(playlistId, seriesCategories)
        )
    }
