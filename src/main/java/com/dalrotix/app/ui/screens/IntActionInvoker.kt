/*
 * Pairs an action with an integer state and forwards both to
 * PlayerScreenFocusHandlers.runIntAction whenever invoked.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState

class IntActionInvoker(
    private val action: Function0<Unit>,
    private val intState: MutableIntState
) : Function0<Unit> {
    override fun invoke() {
        return PlayerScreenFocusHandlers.runIntAction(action, intState)
    }
}
