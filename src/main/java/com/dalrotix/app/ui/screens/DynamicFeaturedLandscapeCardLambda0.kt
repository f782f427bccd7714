/*
 * Content-draw callback that hands the held brush and the draw scope to
 * DynamicFeaturedLandscapeCard3.drawGradientOverlay.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

class DynamicFeaturedLandscapeCardLambda0(private val brush: Brush) :
    Function1<ContentDrawScope, Unit> {
    override fun invoke(cd: ContentDrawScope) {
        DynamicFeaturedLandscapeCard3.drawGradientOverlay(brush, cd)
    }
}
