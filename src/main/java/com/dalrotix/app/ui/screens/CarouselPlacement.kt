/*
 * Holds one placeable and its offset, and at placement passes both, with the scope, to
 * placeCarouselItem.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.layout.Placeable

class CarouselPlacement(
    private val placeable: Placeable,
    private val offset: Int,
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(scope: Placeable.PlacementScope) {
        placeCarouselItem(placeable, offset, scope)
    }
}
