package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

// Clears the "copied" flag three seconds after the PIX code was copied.
suspend fun copiedPixResetEffect(
    copiedPix: MutableState<Boolean>
) {
    // delay is cancellable. If the calling effect is cancelled first, the flag stays true.
    kotlinx.coroutines.delay(3000)
    copiedPix.value = false
}
