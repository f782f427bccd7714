/*
 * Wraps a MutableState<String> as a no-argument callback that passes it to clearSearchFromField on
 * each call.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

private class ClearFieldLambda(
    private val state: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        com.dalrotix.app.ui.screens.clearSearchFromField(state)
    }
}
