/*
 * Draws a rounded, fixed-width placeholder box for a carousel slot, consulting the shared TV-mode
 * flag for focusability.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dalrotix.app.util.tvFocusable

internal class DynamicFeaturedLandscapeCarouselCard(
    private val cardWidth: Dp,
    private val isTvMode: MutableState<Boolean>,
) {
    // Placeholder card; only the first one is focusable in TV mode.
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // Reading isTvMode.value here recomposes the card when TV mode changes; other slots get a
        // bare Modifier.
        val modifier = if (isTvMode.value && index == 0) Modifier.tvFocusable(RoundedCornerShape(12.dp), 1f) else Modifier
        // Height follows the 16:9 ratio, so a 160 dp width gives 90 dp; clipping before background
        // keeps the fill inside the 12 dp corners.
        Box(
            modifier = modifier
                .width(cardWidth)
                .aspectRatio(1.7777778f)
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0xFF151926)),
        )
    }
}
