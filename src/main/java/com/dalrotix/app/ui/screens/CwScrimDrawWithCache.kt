/*
 * Builds a cached draw that paints the content and then a vertical scrim over it: lightly darkened
 * at the top, clear from 40%, and darkening toward the bottom.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

internal fun CacheDrawScope.CwScrimDrawWithCache(): DrawResult {
    val scrim = Brush.verticalGradient(
        0f to Color.Black.copy(alpha = 0.18f),
        0.40f to Color.Transparent,
        0.72f to Color(0xA6080A10),
        1.00f to Color(0xEB080A10)
    )
    return onDrawWithContent {
        drawContent()
        drawRect(scrim)
    }
}
