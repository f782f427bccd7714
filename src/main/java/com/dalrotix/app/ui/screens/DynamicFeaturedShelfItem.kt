/*
 * Places a dynamic featured carousel in the home lazy list behind TvOnDemandVerticalCarouselGate
 * with a 210 dp placeholder. See-all taps go to the caller along with the state that built the
 * row.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.dalrotix.app.data.model.DynamicFeaturedState
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.util.TvOnDemandVerticalCarouselGate

/**
 * Item inline de destaques na lista Lazy principal da Home.
 */
internal class DynamicFeaturedShelfItem(
    private val rowIndex: Int,
    private val state: DynamicFeaturedState,
    private val onOpenMovie: (MovieItem) -> Unit,
    private val onOpenSeries: (SeriesItem) -> Unit,
    private val onOpenDynamicFeaturedSeeAll: (DynamicFeaturedState) -> Unit
) {
    @Composable
    fun LazyItemScope.Content() {
        // A blank title, whether empty or whitespace only, falls back to "Destaques", and the gate
        // shows the same title.
        val title = state.title.ifBlank { "Destaques" }
        TvOnDemandVerticalCarouselGate(
            rowIndex = rowIndex,
            title = title,
            placeholderHeight = 210.dp
        ) {
            DynamicFeaturedLandscapeCarousel(
                state = state,
                onOpenMovie = onOpenMovie,
                onOpenSeries = onOpenSeries,
                onSeeAll = { onOpenDynamicFeaturedSeeAll(state) }
            )
        }
    }
}
