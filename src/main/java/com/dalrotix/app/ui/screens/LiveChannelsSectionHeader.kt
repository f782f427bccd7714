/*
 * Renders the live-channels section header of the search grid, showing the number of visible
 * channels and reading the TV-mode flag from shared state. completeRow is true when either movies
 * or series are visible; with no movies and no series it is false.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem

internal class LiveChannelsSectionHeader(
    private val visibleChannels: List<LiveChannel>,
    private val visibleMovies: List<MovieItem>,
    private val visibleSeries: List<SeriesItem>,
    private val isTvModeState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        SearchSectionHeader(
            label = "Canais ao Vivo",
            count = visibleChannels.size,
            isTvMode = isTvModeState.value,
            completeRow = visibleMovies.isNotEmpty() || visibleSeries.isNotEmpty()
        )
    }
}
