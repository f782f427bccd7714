package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

// On TV, waits one frame so the copy button is attached before moving focus to it.
internal suspend fun awaitFocusPix(pixCode: String, copyPixRequester: FocusRequester, isTvMode: MutableState<Boolean>) {
    // Off TV, or with a blank code, focus stays where it is.
    if (!isTvMode.value || pixCode.isBlank()) {
        return
    }
    withFrameNanos { }
    // A failed focus request is dropped.
    try {
        copyPixRequester.requestFocus()
    } catch (e: Throwable) {
    }
}
