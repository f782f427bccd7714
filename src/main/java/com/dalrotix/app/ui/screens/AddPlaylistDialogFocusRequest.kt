package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

internal suspend fun addPlaylistDialogFocusRequest(firstMethodRequester: FocusRequester,
    isTvMode: MutableState<Boolean>) {
  // Only TV mode moves focus here. Otherwise it returns at once without waiting a frame.
  if (!isTvMode.value) {
    return
  }
  // Wait one frame before requesting focus.
  withFrameNanos { }
  try {
    firstMethodRequester.requestFocus()
  } catch (e: Throwable) {
    // Failures to request focus are ignored.
  }
}
