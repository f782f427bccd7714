/*
 * Stateless graphics-layer block that delegates every layer configuration to
 * DynamicFeaturedLandscapeCard3.applyGraphicsLayer.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.graphics.GraphicsLayerScope

class DynamicFeaturedLandscapeCardLambda3 : Function1<GraphicsLayerScope, Unit> {
    override fun invoke(layer: GraphicsLayerScope) {
        DynamicFeaturedLandscapeCard3.applyGraphicsLayer(layer = layer)
    }
}
