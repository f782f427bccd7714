/*
 * Renders the dynamic featured block of the home list by wrapping a landscape carousel for slot2
 * inside TvOnDemandVerticalCarouselGate, passing the caller's open callbacks straight through.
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
 * Bloco de destaques dinâmicos na lista da home.
 */
@Composable
internal fun LazyItemScope.HomeScreenFeaturedRow(
    slot2RowIndex: Int,
    slot2: DynamicFeaturedState,
    onOpenMovie: (MovieItem) -> Unit,
    onOpenSeries: (SeriesItem) -> Unit,
    onOpenDynamicFeaturedSeeAll: (DynamicFeaturedState) -> Unit,
) {
    // A blank or empty slot2.title falls back to "Destaques", so a title of "  " is shown as
    // "Destaques" while "Top" stays "Top".
    TvOnDemandVerticalCarouselGate(
        rowIndex = slot2RowIndex,
        title = slot2.title.ifBlank { "Destaques" },
        placeholderHeight = 210.dp,
    ) {
        // onSeeAll closes over slot2, so the see-all callback always receives this row's own
        // state.
        DynamicFeaturedLandscapeCarousel(
            state = slot2,
            onOpenMovie = onOpenMovie,
            onOpenSeries = onOpenSeries,
            onSeeAll = { onOpenDynamicFeaturedSeeAll(slot2) },
        )
    }
}
