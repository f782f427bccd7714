/*
 * Suspending task that scrolls a focused item into view. If the item's stored layout coordinates
 * are attached, it asks the BringIntoViewRequester for the item's bounds padded by a comfort
 * margin converted from dp to pixels; otherwise it requests the default bounds.
 */
package com.dalrotix.app.util

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

internal class TvUiUtilsKtTvDpadFocusable141(
    private val density: Density,
    private val bringIntoViewRequester: BringIntoViewRequester,
    private val coordsState: MutableState<LayoutCoordinates?>,
    private val bringIntoViewComfortDp: Float
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val coordinates = coordsState.value
            if (coordinates != null && coordinates.isAttached) {
                // Size is clamped to at least 1px so a zero-sized item still gets a rectangle of
                // positive extent, e.g. width 0 becomes 1.
                val width = coordinates.size.width.toFloat().coerceAtLeast(1.0f)
                val height = coordinates.size.height.toFloat().coerceAtLeast(1.0f)
                // Example: 24dp at density 2.0 gives 48px, so a 200px-wide item asks for x from
                // -16.8 to 216.8, plus 48px beyond its top and bottom.
                val comfortPx = with(density) { bringIntoViewComfortDp.dp.toPx() }
                // Keep a full comfort margin above and below the item and a smaller one at its sides
                bringIntoViewRequester.bringIntoView(
                    Rect((-0.35f) * comfortPx, -comfortPx, width + (0.35f * comfortPx), height + comfortPx)
                )
            } else {
                bringIntoViewRequester.bringIntoView()
            }
        } catch (ignored: Throwable) {
            // Bringing the item into view is best effort; failures are ignored
        }
    }
}
