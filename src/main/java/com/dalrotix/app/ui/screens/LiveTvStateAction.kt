/*
 * Clears the wrapped nullable Int state by setting it to null.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

class LiveTvStateAction(
    private val state: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
        state.value = null
    }
}
