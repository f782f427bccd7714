/*
 * Adapts Compose key events to a platform key check: invoke extracts the native event and
 * onKeyEvent's Boolean reports whether it was consumed.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent

// Moves focus to the play/pause button when D-pad down is pressed.
internal class FocusOnDpadDown2(private val playPauseFocusRequester: FocusRequester) : Function1<KeyEvent, Boolean> {
    override fun invoke(event: KeyEvent): Boolean = onKeyEvent(event.nativeKeyEvent)

    fun onKeyEvent(ev: android.view.KeyEvent): Boolean {
        // Key-up and other keys fall through to false, leaving them for other handlers.
        if (ev.action == android.view.KeyEvent.ACTION_DOWN && ev.keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN) {
            // Any exception from requestFocus is dropped, and the press still counts as handled.
            try { playPauseFocusRequester.requestFocus() } catch (_: Exception) {}
            return true
        }
        return false
    }
}
