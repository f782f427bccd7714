package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

/** Stores whether the element has focus in the captured state. */
class MovieDetailsScreenKtExternalSyntheticLambda34(
    val state: MutableState<Boolean>
) : (FocusState) -> Any? {

    override fun invoke(focusState: FocusState): Any? {
        // The same state object is passed on every call, so the target works on the shared state.
        state.value = focusState.isFocused
        return Unit
    }
}
