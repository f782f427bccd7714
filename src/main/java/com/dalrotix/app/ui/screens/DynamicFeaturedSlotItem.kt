/*
 * Adds one lazy-list item that shows the dynamic featured landscape carousel for slot3 inside
 * TvOnDemandVerticalCarouselGate, which receives the row index, a 210 dp placeholder height and
 * the slot title, with "Destaques" used when that title is blank.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.unit.dp
import com.dalrotix.app.data.model.DynamicFeaturedState
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.util.TvOnDemandVerticalCarouselGate

private fun LazyListScope.dynamicFeaturedSlotItem(
    slot3RowIndex: Int,
    slot3: DynamicFeaturedState,
    onOpenMovie: (MovieItem) -> Unit,
    onOpenSeries: (SeriesItem) -> Unit,
    onOpenDynamicFeaturedSeeAll: (DynamicFeaturedState) -> Unit,
) {
    item {
        TvOnDemandVerticalCarouselGate(
            rowIndex = slot3RowIndex,
            title = slot3.title.ifBlank { "Destaques" },
            placeholderHeight = 210.dp,
        ) {
            DynamicFeaturedLandscapeCarousel(
                state = slot3,
                onOpenMovie = onOpenMovie,
                onOpenSeries = onOpenSeries,
                onSeeAll = { onOpenDynamicFeaturedSeeAll(slot3) },
            )
        }
    }
}
