/*
 * Waits 60 ms, then requests focus on the exit dialog's yes button, and swallows any failure.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun requestExitDialogYesFocus(
    exitDialogYesFocusRequester: FocusRequester
) {
    try {
        // If the delay throws, for example when the coroutine is cancelled, the function returns
        // without requesting focus.
        delay(60L)
    } catch (_: Exception) {
        return
    }
    try {
        exitDialogYesFocusRequester.requestFocus()
    } catch (_: Exception) {/* ignore */}
}
