/*
 * Requests initial content focus one frame later, but only if the registry has not yet assigned
 * initial focus, the user has not navigated content and the sidebar is not focused.
 */
package com.dalrotix.app.util

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

internal suspend fun requestInitialFocusOnFrame(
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
            // If the request throws, the suppress flag is reset to false.
            suppressNextBringIntoView.value = false
        }
    }
}
