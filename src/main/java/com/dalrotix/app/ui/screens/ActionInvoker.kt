/*
 * Wraps a one-argument callback as a no-argument action handled by
 * PlayerScreenFocusHandlers.invokeAction.
 */
package com.dalrotix.app.ui.screens

class ActionInvoker(
    private val function: Function1<Any?, Unit>
) : Function0<Unit> {
    override fun invoke() {
        return PlayerScreenFocusHandlers.invokeAction(function)
    }
}
