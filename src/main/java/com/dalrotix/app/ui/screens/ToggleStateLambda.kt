/*
 * A no-argument action that flips a captured Boolean MutableState on each call.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

/** Действие над сохранённым MutableState. */
internal class ToggleStateLambda(private val state: MutableState<*>) : () -> Unit {
    override fun invoke() {
        // Precondition: the captured state must hold a Boolean; for example, false becomes true.
        @Suppress("UNCHECKED_CAST")
        (state as MutableState<Boolean>).value = !state.value
    }
}
