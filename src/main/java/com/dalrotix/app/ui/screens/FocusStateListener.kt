/*
 * Receives each focus-state change and forwards it, together with the captured boolean state, to
 * PlayerScreenFocusHandlers.onFocusStateChanged.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

class FocusStateListener(
    private val state: MutableState<Boolean>
) : Function1<FocusState, Unit> {
    override fun invoke(focusState: FocusState) {
        return PlayerScreenFocusHandlers.onFocusStateChanged(state, focusState)
    }
}
