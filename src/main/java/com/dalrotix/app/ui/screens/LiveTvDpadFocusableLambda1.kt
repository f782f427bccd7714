/*
 * Graphics-layer callback that passes the Boolean state and the layer scope to
 * LiveTvDpadFocusable1.onGraphicsLayer each time it runs.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class LiveTvDpadFocusableLambda1(
    private val state: State<Boolean>
) : Function1<GraphicsLayerScope, Unit> {
    override fun invoke(layerScope: GraphicsLayerScope) = LiveTvDpadFocusable1.onGraphicsLayer(state, layerScope)
}
