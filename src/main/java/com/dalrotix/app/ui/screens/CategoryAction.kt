/*
 * When invoked, writes the stored name into the shared state, replacing any earlier value.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

 private class CategoryAction(
    private val name: String,
    private val state: MutableState<String?>
) :  Function0<Unit> {
    override fun invoke() {
        state.value = name
    }
}
