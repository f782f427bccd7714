/*
 * Supplies a graphics-layer block that hands one fixed Float and the layer scope to
 * graphicsOffsetLayer.
 */
package com.dalrotix.app.ui

import androidx.compose.ui.graphics.GraphicsLayerScope

class DalroTixAppKtExternalSyntheticLambda42(
    @JvmField val value: Float
) : Function1<GraphicsLayerScope, Any?> {

    override fun invoke(scope: GraphicsLayerScope): Any? {
        return graphicsOffsetLayer(value, scope)
    }
}
