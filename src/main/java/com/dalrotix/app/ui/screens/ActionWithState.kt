/*
 * Captures an action and a boolean state, so a plain no-argument call forwards both to
 * PlayerScreenFocusHandlers.runActionWithState.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

class ActionWithState(
    private val action: Function0<Unit>,
    private val state: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        return PlayerScreenFocusHandlers.runActionWithState(action, state)
    }
}
