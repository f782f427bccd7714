/*
 * Holds one MutableState and, for each FocusState it receives, passes the two to observeFocus and
 * returns the result.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

class ScreensKtExternalSyntheticLambda29(
    val state0: MutableState<*>
) : Function1<Any?, Any> {
    /**
     * The argument is cast to FocusState, so a null or other type throws.
     */
    override fun invoke(focusState: Any?): Any {
        return observeFocus(
            state0,
            focusState as FocusState,
        )
    }
}
