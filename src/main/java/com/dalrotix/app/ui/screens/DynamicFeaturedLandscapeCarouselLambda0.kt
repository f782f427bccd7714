/*
 * Per-item click callback that forwards the held featured state, plus the clicked index and item,
 * to DynamicFeaturedLandscapeCarouselInner.itemClick.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.DynamicFeaturedItem
import com.dalrotix.app.data.model.DynamicFeaturedState

class DynamicFeaturedLandscapeCarouselLambda0(
    private val state: DynamicFeaturedState,
) : Function2<Int, DynamicFeaturedItem, Unit> {
    override fun invoke(
        index: Int,
        item: DynamicFeaturedItem,
    ) {
        DynamicFeaturedLandscapeCarouselInner.itemClick(state, index, item)
    }
}
