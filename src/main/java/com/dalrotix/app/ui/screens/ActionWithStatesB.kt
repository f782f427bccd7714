/*
 * Holds the same four values as ActionWithStates and differs from it only in forwarding them to
 * PlayerScreenFocusHandlers.runActionWithStates2 when invoked.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

class ActionWithStatesB(
    private val action: Function0<Unit>,
    private val intState: MutableIntState,
    private val first: MutableState<Boolean>,
    private val second: MutableState<Job?>
) : Function0<Unit> {
    override fun invoke() {
        return PlayerScreenFocusHandlers.runActionWithStates2(action, intState, first, second)
    }
}
