package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState

// Focus rules for a TV top navigation item: moving up is cancelled, and left and right go to the
// neighbouring requesters when they are given.
private fun tvTopNavItemFocusProperties(
    leftRequester: FocusRequester?,
    rightRequester: FocusRequester?
): FocusProperties.() -> Unit = {
    up = FocusRequester.Cancel
    if (leftRequester != null) {
        // A null neighbour leaves this direction at its default, so Compose's own focus search
        // chooses the target instead.
        left = leftRequester
    }
    if (rightRequester != null) {
        // Likewise, without a right requester the default search decides.
        right = rightRequester
    }
}

// Tracks whether a TV top navigation item is focused; focus held by a child counts as well.
private fun tvTopNavItemFocusChanged(isFocused: MutableState<Boolean>): (FocusState) -> Unit = { focusState ->
    isFocused.value = focusState.isFocused || focusState.hasFocus
}
