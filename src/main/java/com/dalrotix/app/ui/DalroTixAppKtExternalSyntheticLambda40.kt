/*
 * Supplies a focus-change callback that passes one held mutable state and each new FocusState to
 * onFocusChangedState.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

class DalroTixAppKtExternalSyntheticLambda40(
    @JvmField val state: MutableState<*>
) : Function1<FocusState, Any?> {

    override fun invoke(focusState: FocusState): Any? {
        return onFocusChangedState(state, focusState)
    }
}
