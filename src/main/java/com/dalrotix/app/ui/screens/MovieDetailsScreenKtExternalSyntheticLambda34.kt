package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

/** Passes the captured state and the focus state on to [movieDetailsLambda34]. */
class MovieDetailsScreenKtExternalSyntheticLambda34(
    val state: MutableState<Boolean>
) : (FocusState) -> Any? {

    override fun invoke(focusState: FocusState): Any? {
        // The same state object is passed on every call, so the target works on the shared state.
        return movieDetailsLambda34(state, focusState)
    }
}
