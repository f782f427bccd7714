/*
 * Clears both wrapped states, state first and then otherState, by setting each to null.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

class LiveTvStatePairAction(
    private val state: MutableState<Any?>,
    private val otherState: MutableState<Any?>
) : () -> Unit {
    override fun invoke() {
        state.value = null
        otherState.value = null
    }
}
