/*
 * Captures a Placeable and an Int offset; when invoked with a PlacementScope it passes all three
 * to placeItem and returns its result.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.layout.Placeable

/** Item placement — uses [HomeBrandHubAndDefaultCarouselsSectionLambdas.placeItem]. */
class HomeBrandHubPlaceLambda(
    private val placeable: Placeable,
    private val offset: Int,
) : Function1<Placeable.PlacementScope, Any?> {
    override fun invoke(p1: Placeable.PlacementScope): Any? {
        return HomeBrandHubAndDefaultCarouselsSectionLambdas.placeItem(
            placeable,
            offset,
            p1,
        )
    }
}
