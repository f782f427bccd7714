/*
 * LazyRow content block that fills the row with slot items via
 * DynamicFeaturedLandscapeCarouselInner.slotRowItems, using the card width and TV-mode flag.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

class DynamicFeaturedLandscapeCarouselLambda1(
    private val cardWidth: Float,
    private val isTvMode: MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(`$this$LazyRow`: LazyListScope) {
        DynamicFeaturedLandscapeCarouselInner.slotRowItems(cardWidth, isTvMode, `$this$LazyRow`)
    }
}
