/*
 * Maps D-pad up and down key-down events to optional callbacks; returning true tells Compose the
 * event was consumed.
 */
package com.dalrotix.app.util

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

internal class TvUiUtilsKtTvDpadFocusable121(private val onUpPressed: Function0<Boolean>?, private val onDownPressed: Function0<Boolean>?) : Function1<KeyEvent, Boolean> {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        if (keyEvent.type != KeyEventType.KeyDown) {
            return false
        }
        // 19 and 20 are the D-pad up and down key codes
        when (keyEvent.nativeKeyEvent.keyCode) {
            // A null callback, or one returning false, leaves the event unconsumed so it keeps
            // propagating to other handlers.
            19 -> return onUpPressed?.invoke() == true
            20 -> return onDownPressed?.invoke() == true
        }
        return false
    }
}
