package com.dalrotix.app.util

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

internal suspend fun redirectFocusOnFrame(redirectTarget: FocusRequester) {
    // Wait for the next frame before moving focus
    withFrameNanos { }
    // This is best-effort: any exception from requestFocus is discarded.
    try {
        redirectTarget.requestFocus()
    } catch (_: Throwable) {
    }
}
