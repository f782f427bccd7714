/*
 * Packages a TV item's graphics-layer setup as a (GraphicsLayerScope) -> Unit, forwarding its
 * slide distance, carousel flag, slot config, index and the layer scope to
 * TvFocusableModifier.applyGraphicsLayer.
 */
package com.dalrotix.app.util

import androidx.compose.ui.graphics.GraphicsLayerScope

internal class TvGraphicsLayerBlock(
    private val slideDistancePx: Float,
    private val isCarouselSlotItem: Boolean,
    private val slotConfig: StremioTvSlotConfig,
    private val index: Int
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(it: GraphicsLayerScope) {
        TvFocusableModifier.applyGraphicsLayer(
            slideDistancePx,
            isCarouselSlotItem,
            slotConfig,
            index,
            it
        )
    }
}
