/*
 * Renders the series section header with the visible-series count and the TV-mode flag.
 * completeRow depends only on movies being visible: with series but no movies it is false,
 * whatever the channel count.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem

internal class SeriesSectionHeader(
    private val visibleSeries: List<SeriesItem>,
    private val visibleMovies: List<MovieItem>,
    private val isTvModeState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        SearchSectionHeader(
            label = "Séries",
            count = visibleSeries.size,
            isTvMode = isTvModeState.value,
            completeRow = visibleMovies.isNotEmpty()
        )
    }
}
