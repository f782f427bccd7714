/*
 * Bundles an action with an integer state, a boolean state and a nullable job holder, so a
 * no-argument call hands all four to PlayerScreenFocusHandlers.runActionWithStates.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

class ActionWithStates(
    private val action: Function0<Unit>,
    private val intState: MutableIntState,
    private val first: MutableState<Boolean>,
    private val second: MutableState<Job?>
) : Function0<Unit> {
    override fun invoke() {
        return PlayerScreenFocusHandlers.runActionWithStates(action, intState, first, second)
    }
}
