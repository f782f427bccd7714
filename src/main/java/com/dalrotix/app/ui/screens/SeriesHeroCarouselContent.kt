/*
 * Shows the series hero banner carousel from the current hero items, treating an empty list as
 * still loading.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.data.model.HeroBannerItem
import com.dalrotix.app.data.model.SeriesItem

internal class SeriesHeroCarouselContent(
    private val onOpenSeriesItem: (SeriesItem) -> Unit,
    private val heroFocusRequester: FocusRequester,
    private val seriesHeroItems: State<List<HeroBannerItem>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        HeroBannerCarousel(
            items = seriesHeroItems.value,
            isLoading = seriesHeroItems.value.isEmpty(),
            { _, _, _ -> },
            onOpenSeries = remember<(SeriesItem) -> Unit>(onOpenSeriesItem) {
                { onOpenSeriesItem(it) }
            },
            onOpenMovie = { },
            focusRequester = heroFocusRequester
        )
    }
}
