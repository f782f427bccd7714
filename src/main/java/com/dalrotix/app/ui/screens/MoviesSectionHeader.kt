/*
 * Renders the movies section header with the count of visible movies and the current TV-mode flag.
 * completeRow is left at SearchSectionHeader's default, unlike in the channel and series headers.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.model.MovieItem

internal class MoviesSectionHeader(
    private val visibleMovies: List<MovieItem>,
    private val isTvModeState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        SearchSectionHeader(
            label = "Filmes",
            count = visibleMovies.size,
            isTvMode = isTvModeState.value
        )
    }
}
