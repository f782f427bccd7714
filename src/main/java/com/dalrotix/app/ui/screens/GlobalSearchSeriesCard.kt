/*
 * Renders one series cell of a search results grid by index as a poster card marked as a series.
 * It cleans the title and falls back to the backdrop when there is no poster URL. Clicking the
 * card opens the series details.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.data.model.SeriesItem

internal class GlobalSearchSeriesCard(
    private val items: List<SeriesItem>,
    private val firstSectionIsSeries: Boolean,
    private val gridColumns: Int,
    private val firstResultRequester: FocusRequester,
    private val firstRowUpRequester: FocusRequester,
    private val onOpenSeriesDetails: (SeriesItem) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        val item = items[index]
        val cleanTitle = cleanM3uTitle(item.name)
        val posterUrl = item.posterUrl ?: item.backdropUrl
        val isSeriesFirstItem = firstSectionIsSeries && index == 0
        val firstItemRequester = if (isSeriesFirstItem) firstResultRequester else null
        // When series lead the results, only the top row links upward and only index 0 takes
        // firstResultRequester. With 3 columns, indices 0 to 2 get the row-up requester.
        val rowUpRequester = if (firstSectionIsSeries && index < gridColumns) firstRowUpRequester else null
        SearchPosterCard(
            title = cleanTitle,
            posterUrl = posterUrl,
            year = item.year,
            rating = item.rating,
            isSeries = true,
            focusRequester = firstItemRequester,
            rowUpRequester = rowUpRequester,
            onClick = { onOpenSeriesDetails(item) }
        )
    }
}
