/*
 * Moves focus to the episode at coercedIdx in a lazy column in three stages: scroll the item fully
 * into view if needed, wait one frame, then request focus. Any Throwable in scrolling or the frame
 * wait ends the call; a failed focus request is ignored.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

internal class FocusEpisodeSafely(
    private val episodesColumnState: LazyListState,
    private val coercedIdx: Int,
    private val firstEpisodeFocusRequester: FocusRequester,
    private val episodeFocusRequesters: Map<Int, FocusRequester>
) {
    suspend fun focus() {
        try {
            val visibleItem = episodesColumnState.layoutInfo.visibleItemsInfo.firstOrNull { it.index == coercedIdx }
            val viewportEnd = episodesColumnState.layoutInfo.viewportEndOffset
            val viewportStart = episodesColumnState.layoutInfo.viewportStartOffset
            // An item counts as hidden when it is missing from the visible items or either of its
            // edges falls outside the viewport.
            val notFullyVisible = visibleItem == null ||
                visibleItem.offset < viewportStart ||
                (visibleItem.offset + visibleItem.size) > viewportEnd
            if (notFullyVisible) {
                // Moving forward, the scroll lands two rows before the target so earlier rows stay
                // on screen. For example, index 7 scrolls to 5, and index 1 clamps to 0.
                val scrollTarget = if (coercedIdx > episodesColumnState.firstVisibleItemIndex) {
                    (coercedIdx - 2).coerceAtLeast(0)
                } else {
                    coercedIdx
                }
                episodesColumnState.scrollToItem(scrollTarget)
            }
        } catch (_: Throwable) {
            return
        }
        try {
            // Waiting one frame lets the scrolled item be laid out before its requester is asked
            // for focus.
            withFrameNanos { }
        } catch (_: Throwable) {
            return
        }
        try {
            // Falls back to the first-episode requester when no requester is registered for this
            // index.
            val requester = if (coercedIdx == 0) firstEpisodeFocusRequester else episodeFocusRequesters[coercedIdx] ?: firstEpisodeFocusRequester
            requester.requestFocus()
        } catch (_: Throwable) {
        }
    }
}
