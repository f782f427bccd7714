/*
 * Wraps a MutableState<String> as a no-argument callback that passes it to clearSearchState each
 * time it is invoked.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

private class ClearSearchLambda(
    private val state: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        com.dalrotix.app.ui.screens.clearSearchState(state)
    }
}
