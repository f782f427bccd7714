/*
 * Handles top-navigation keys so that D-pad Down runs the focus-move callback and consumes the
 * event, while other keys, or Down with a null callback, pass on.
 */
package com.dalrotix.app.ui

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

internal class TvTopNavKeyHandler(private val onMoveFocusDown: (() -> Unit)?) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Ignoring key-up keeps the callback from firing twice per press.
        if (event.type != KeyEventType.KeyDown) return false
        return if (event.nativeKeyEvent.keyCode == AndroidKeyEvent.KEYCODE_DPAD_DOWN && onMoveFocusDown != null) {
            onMoveFocusDown.invoke()
            true
        } else {
            false
        }
    }
}
