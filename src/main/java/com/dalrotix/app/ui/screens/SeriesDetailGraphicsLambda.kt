package com.dalrotix.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.graphics.GraphicsLayerScope

/** Applies the season list fade alpha to a graphics layer. */
internal class SeriesDetailGraphicsLambda(
    private val animatable: Animatable<Float, AnimationVector1D>,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(layerScope: GraphicsLayerScope) {
        // Reading the value inside the layer block lets fade frames redraw without recomposing.
        layerScope.alpha = animatable.value
    }
}
