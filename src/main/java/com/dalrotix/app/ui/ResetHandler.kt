/*
 * No-argument callback passing both held states, in constructor order, to
 * RenderHomeScreenContent.onResetSelection.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

class ResetHandler(
    private val state: MutableState<Any?>,
    private val state1: MutableState<Any?>
) : Function0<Unit> {
    override fun invoke() {
        RenderHomeScreenContent.onResetSelection(state, state1)
    }
}
