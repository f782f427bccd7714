/*
 * LazyRow content block for the populated carousel: it captures the item list, state, card width,
 * TV-mode flag and both open callbacks, and hands them with the row scope to
 * DynamicFeaturedLandscapeCarouselInner.featuredItems.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.model.DynamicFeaturedItem
import com.dalrotix.app.data.model.DynamicFeaturedState
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem

class DynamicFeaturedLandscapeCarouselLambda2(
    private val items: List<DynamicFeaturedItem>,
    private val state: DynamicFeaturedState,
    private val cardWidth: Float,
    private val isTvMode: MutableState<Boolean>,
    private val onOpenSeries: (SeriesItem) -> Unit,
    private val onOpenMovie: (MovieItem) -> Unit,
) : Function1<LazyListScope, Unit> {
    override fun invoke(`$this$LazyRow`: LazyListScope) {
        // The row scope is passed last as the receiver.
        DynamicFeaturedLandscapeCarouselInner.featuredItems(items, state, cardWidth, isTvMode,
            onOpenSeries, onOpenMovie, `$this$LazyRow`)
    }
}
