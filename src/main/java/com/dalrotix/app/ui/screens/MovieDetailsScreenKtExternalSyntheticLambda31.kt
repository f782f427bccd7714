package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

/** Passes the captured values and the boolean argument on to [movieDetailsLambda31]. */
class MovieDetailsScreenKtExternalSyntheticLambda31(
    val action: () -> Unit,
    val state: MutableState<Boolean>
) : (Boolean) -> Any? {

    override fun invoke(value: Boolean): Any? {
        // Value is the only per-call input; action and state stay fixed for this instance.
        return movieDetailsLambda31(action, state, value)
    }
}
