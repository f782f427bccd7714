package com.dalrotix.app.ui.screens

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

/** Draws the card content together with the captured brush. */
class DrawMediaCardBrushLambda(@JvmField val brush: Brush?) : (ContentDrawScope) -> Any? {
    /**
     * The captured brush, possibly null, is passed unchecked before the scope.
     */
    override fun invoke(scope: ContentDrawScope): Any? =
        drawMediaCardBrush(brush, scope)
}
