/*
 * Brings the target season tile into the list's viewport, waits one frame, then requests focus on
 * it, ignoring any error in either phase.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

internal suspend fun focusSeasonSafelyBody(
    seasonsColumnState: LazyListState,
    coercedIdx: Int,
    firstSeasonFocusRequester: FocusRequester,
    seasonFocusRequesters: Map<Int, FocusRequester>
) {
    try {
        val visible = seasonsColumnState.layoutInfo.visibleItemsInfo
            .firstOrNull { it.index == coercedIdx }
        val vpEnd = seasonsColumnState.layoutInfo.viewportEndOffset
        val vpStart = seasonsColumnState.layoutInfo.viewportStartOffset
        val outOfView = visible == null || visible.offset < vpStart ||
            (visible.offset + visible.size) > vpEnd
        if (outOfView) {
            // Scrolling forward lands three items earlier, floored at 0, so the target sits below
            // the top: index 7 scrolls to 4, index 2 scrolls to 0.
            val anteriorIdx = if (coercedIdx > seasonsColumnState.firstVisibleItemIndex) {
                (coercedIdx - 3).coerceAtLeast(0)
            } else {
                coercedIdx
            }
            seasonsColumnState.scrollToItem(anteriorIdx, 0)
        }
        // Waiting a frame lets the new layout settle first; if scrolling or waiting throws, focus
        // is never requested.
        withFrameNanos { }
    } catch (e: Throwable) {
        return
    }
    try {
        val requester = if (coercedIdx == 0) {
            firstSeasonFocusRequester
        } else {
            seasonFocusRequesters[coercedIdx] ?: firstSeasonFocusRequester
        }
        requester.requestFocus()
    } catch (e: Throwable) {
        // Los fallos al pedir el foco se ignoran.
    }
}
