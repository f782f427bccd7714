/*
 * No-argument callback that calls RenderHomeScreenContent.onClearSelection with its held state.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

class ClearSelectionHandler(private val state: MutableState<Any?>) : Function0<Unit> {
    override fun invoke() {
        RenderHomeScreenContent.onClearSelection(state)
    }
}
