/*
 * Wraps a no-argument callback, so each invocation calls onClick exactly once.
 */
package com.dalrotix.app.ui.screens

class MoviesScreen12Lambda2(val onClick: Function0<Unit>) : Function0<Unit> {
    override fun invoke() {
        onClick()
    }
}
