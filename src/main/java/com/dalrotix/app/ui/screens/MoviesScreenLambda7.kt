/*
 * Captures no state; each call returns whatever initialSelectionState returns.
 */
package com.dalrotix.app.ui.screens

class MoviesScreenLambda7 : Function0<Any?> {
    override fun invoke(): Any? {
        return initialSelectionState()
    }
}
