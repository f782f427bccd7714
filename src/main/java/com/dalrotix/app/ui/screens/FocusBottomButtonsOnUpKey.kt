/*
 * Handles D-pad up by moving focus to a supplied target and reporting the key as consumed, while
 * every other key passes through unhandled.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent

/** D-Pad ↑: move o foco para bottomButtonsUpTarget e consome o evento. */
private class FocusBottomButtonsOnUpKey(
    private val bottomButtonsUpTarget: FocusRequester,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val e = event.nativeKeyEvent
        if (e.action == android.view.KeyEvent.ACTION_DOWN && e.keyCode == android.view.KeyEvent.KEYCODE_DPAD_UP) {
            try {
                bottomButtonsUpTarget.requestFocus()
            } catch (_: Exception) {
            }
            // Returned even when requestFocus threw, so the up press never falls through to the
            // default focus handling.
            return true
        }
        return false
    }
}
