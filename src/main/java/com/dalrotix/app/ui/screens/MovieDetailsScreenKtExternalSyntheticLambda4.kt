package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

/** Passes the captured states and the boolean argument on to [movieDetailsLambda4]. */
class MovieDetailsScreenKtExternalSyntheticLambda4(
    val state1: MutableState<Boolean>,
    val state2: MutableState<Boolean>,
    val state3: MutableState<Boolean>
) : (Boolean) -> Any? {

    override fun invoke(value: Boolean): Any? {
        // The three states cannot be told apart by type; keep state1 to state3 in the target's
        // order.
        return movieDetailsLambda4(state1, state2, state3, value)
    }
}
