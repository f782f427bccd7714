/*
 * Renders one catalog grid cell per index, routing a click to the series or movie handler by the
 * entry's type; only the cell at index 0 gets the shared focus requester, so focus can be sent
 * into the grid.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.model.StremioMetaItem

class CatalogGridItems(
    private val filteredList: List<StremioMetaItem>,
    private val firstGridCardRequester: FocusRequester,
    private val onOpenSeries: (SeriesItem) -> Unit,
    private val onOpenMovie: (MovieItem) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, idx: Int) {
        // idx must be a valid index into filteredList, or this lookup throws.
        val item = filteredList[idx]
        // The type check ignores case, so "Series" or "TV" also open as a series; any other type,
        // even empty, opens as a movie.
        CatalogMetaCard(
            item = item,
            onClick = {
                if (item.type.lowercase() == "series" || item.type.lowercase() == "tv") {
                    onOpenSeries(item.toSeriesItem())
                } else {
                    onOpenMovie(item.toMovieItem())
                }
            },
            modifier = if (idx == 0) Modifier.focusRequester(firstGridCardRequester) else Modifier
        )
    }
}
