/*
 * Scrolls the results grid to its first item, waits one frame, then focuses the first result.
 * Scroll and focus failures are swallowed.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester

internal suspend fun jumpToFirstResult(
    resultsGridState: LazyGridState,
    firstResultRequester: FocusRequester,
    focusManager: FocusManager
) {
    try {
        resultsGridState.scrollToItem(0)
    } catch (t: Throwable) {
    }
    // Wait one frame so the scrolled-to item is composed before focusing it
    withFrameNanos {
    }
    try {
        firstResultRequester.requestFocus()
    } catch (t: Throwable) {
        // Reached when the requester cannot take focus, for example when it is not attached to a
        // composed node; moving focus down is the fallback.
        try {
            focusManager.moveFocus(FocusDirection.Down)
        } catch (ignored: Throwable) {
        }
    }
}
