package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.dalrotix.app.data.model.DynamicFeaturedState
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.util.TvOnDemandVerticalCarouselGate

private class DynamicFeaturedShelfItem(
    private val slot0RowIndex: Int,
    private val slot0: DynamicFeaturedState,
    private val onOpenMovie: (MovieItem) -> Unit,
    private val onOpenSeries: (SeriesItem) -> Unit,
    private val onOpenDynamicFeaturedSeeAll: (DynamicFeaturedState) -> Unit
) {
    @Composable
    fun LazyItemScope.Render() {
        // A blank or whitespace-only title falls back to "Destaques".
        TvOnDemandVerticalCarouselGate(
            rowIndex = slot0RowIndex,
            title = slot0.title.ifBlank { "Destaques" },
            estimatedRowHeight = 210.dp
        ) {
            // The see-all lambda closes over slot0, so it always opens this shelf's state.
            DynamicFeaturedLandscapeCarousel(
                state = slot0,
                onOpenMovie = onOpenMovie,
                onOpenSeries = onOpenSeries,
                onOpenSeeAll = { onOpenDynamicFeaturedSeeAll(slot0) }
            )
        }
    }
}
