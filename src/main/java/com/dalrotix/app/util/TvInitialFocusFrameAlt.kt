/*
 * After waiting one frame, gives this item initial focus unless initial focus is already assigned,
 * the user has moved through content, or the sidebar holds focus.
 */
package com.dalrotix.app.util

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

internal suspend fun requestInitialFocusOnFrameAlt(
    contentFocusRegistry: TvContentFocusRegistry,
    internalFocusRequester: FocusRequester,
    suppressNextBringIntoView: MutableState<Boolean>
) {
    // Wait for the next frame before requesting focus
    withFrameNanos { }
    if (!contentFocusRegistry.hasAssignedInitialFocus &&
        !contentFocusRegistry.userHasNavigatedContent &&
        !contentFocusRegistry.isSidebarFocused
    ) {
        try {
            internalFocusRequester.requestFocus()
        } catch (_: Throwable) {
            // A failed request clears the suppress flag so that it does not stay set.
            suppressNextBringIntoView.value = false
        }
    }
}
