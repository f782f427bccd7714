/*
 * A click action that forwards the captured callback and MutableState to vodDetailScaffoldOnClick
 * and returns that function's result.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

/** Click lambda of the detail scaffold. */
class MovieDetailsScreenKtExternalSyntheticLambda20(
    @JvmField val callback: Function1<*, *>,
    @JvmField val state: MutableState<*>,
) : Function0<Any?> {

    override fun invoke(): Any? {
        return vodDetailScaffoldOnClick(callback, state)
    }
}
