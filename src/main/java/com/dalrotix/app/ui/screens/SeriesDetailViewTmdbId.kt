/*
 * Finds a series' TMDB id, reusing a stored value first.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.api.TmdbApiClient
import com.dalrotix.app.data.model.SeriesItem

internal suspend fun resolveTmdbSeriesId(
    series: SeriesItem,
    resolvedTmdbSeriesId: MutableState<Int?>
): Int? {
    // A stored id skips the lookup; this function does not write one back.
    resolvedTmdbSeriesId.value?.let { return it }
    // Only ids starting with "tt", in any case, are passed on as IMDb ids.
    val imdbId = series.id.takeIf { it.startsWith("tt", ignoreCase = true) }
    return TmdbApiClient.getSeriesDetails(series.name, series.year, imdbId)?.tmdbId
}
