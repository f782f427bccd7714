/*
 * Fetches a playlist's live, movie and series lists through the Xtream client, giving each its
 * category id-to-name map, and returns the three lists as a Triple.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.api.XtreamApiClient
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem

suspend fun DalroTixViewModel.fetchXtreamContent(
    xtreamClient: XtreamApiClient,
    playlistId: String,
): Triple<List<LiveChannel>, List<MovieItem>, List<SeriesItem>> {
    // Category id -> name maps, fetched one after another
    val liveCats = xtreamClient.getLiveCategories().associate { it.id to it.name }
    // If a category id repeats, associate keeps the last name seen.
    val vodCats = xtreamClient.getVodCategories().associate { it.id to it.name }
    val seriesCats = xtreamClient.getSeriesCategories().associate { it.id to it.name }

    // Streams are requested only after all three maps exist.
    val allChannels = xtreamClient.getLiveStreams(playlistId, liveCats)
    val allMovies = xtreamClient.getVodStreams(playlistId, vodCats)
    val allSeries = xtreamClient.getSeries(playlistId, seriesCats)

    return Triple(allChannels, allMovies, allSeries)
}
