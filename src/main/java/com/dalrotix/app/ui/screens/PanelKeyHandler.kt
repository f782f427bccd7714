/*
 * Key handler that acts only on key-down events. Down moves focus to the category panel. Right
 * tries to focus the play/pause control of panel 2. All other keys pass through unhandled.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent

class PanelKeyHandler(
    private val panel2PlayPauseFocusRequester: FocusRequester,
    private val requestFocusOnChannelPanel: (String, Boolean) -> Unit,
    private val requestFocusOnCategoryPanel: (Boolean) -> Unit,
    private val overlaySelectedCategory: MutableState<String>
) : (KeyEvent) -> Boolean {
    override fun invoke(p1: KeyEvent): Boolean {
        return handle(p1.nativeKeyEvent)
    }
    
    private fun handle(keyEv: android.view.KeyEvent): Boolean {
        if (keyEv.action == android.view.KeyEvent.ACTION_DOWN) {
            if (keyEv.keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN) {
                requestFocusOnCategoryPanel(true)
                return true
            }
            if (keyEv.keyCode == android.view.KeyEvent.KEYCODE_DPAD_RIGHT) {
                // If requestFocus throws, for example because the requester is not attached to any
                // node, focus falls back to the channel panel for the current overlay category.
                try {
                    panel2PlayPauseFocusRequester.requestFocus()
                } catch (e: Exception) {
                    requestFocusOnChannelPanel(overlaySelectedCategory.value, true)
                }
                // Right is consumed whether or not the fallback ran.
                return true
            }
        }
        return false
    }
}
