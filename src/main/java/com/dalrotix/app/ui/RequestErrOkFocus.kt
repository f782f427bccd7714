package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

/**
 * In D-pad mode waits for the next frame, then moves focus to the error dialog's OK button.
 */
suspend fun requestErrOkFocus(
    errOkFocusRequester: FocusRequester,
    isTvDpadMode: MutableState<Boolean>
) {
    if (!isTvDpadMode.value) return
    // Waits one frame so the OK button is composed before focus is requested.
    withFrameNanos { }
    // Requesting focus on an unattached requester throws; that failure is ignored.
    runCatching {
        errOkFocusRequester.requestFocus()
    }
}
