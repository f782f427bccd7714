/*
 * Deferred composable content for one featured card: it stores the item, card width, index,
 * selection flag, click action and a change mask, and renders dynamicFeaturedLandscapeCard.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import com.dalrotix.app.data.model.DynamicFeaturedItem

class DynamicFeaturedCarouselLambda4(
    private val item: DynamicFeaturedItem,
    private val cardWidth: Float,
    private val index: Int,
    private val isSelected: Boolean,
    private val onClick: () -> Unit,
    private val changed: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // The stored mask precedes the composer, and the invoke argument comes last.
        dynamicFeaturedLandscapeCard(
            item,
            cardWidth,
            index,
            isSelected,
            onClick,
            this.changed,
            composer,
            changed,
        )
    }
}
