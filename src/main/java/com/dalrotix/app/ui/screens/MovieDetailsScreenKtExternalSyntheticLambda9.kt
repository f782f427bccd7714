package com.dalrotix.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState

/** Passes the captured context and state on to [movieDetailsLambda9]. */
class MovieDetailsScreenKtExternalSyntheticLambda9(
    val context: Context,
    val state: MutableState<Boolean>
) : () -> Any? {

    override fun invoke(): Any? {
        // Takes no arguments; context and state are captured when the instance is built.
        return movieDetailsLambda9(context, state)
    }
}
