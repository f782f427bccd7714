/*
 * Turns each FocusState it receives into a call to forwardHasFocus, together with the
 * onHasFocusChanged function captured at construction.
 */
package com.dalrotix.app.ui

import androidx.compose.ui.focus.FocusState

// Class: DalroTixAppKtLambda11
// Interfaces: Function1<FocusState,Unit>

class DalroTixAppKtLambda11(
    @JvmField val onHasFocusChanged: Function1<*, *>,
) : Function1<FocusState, Unit> {

    override fun invoke(focusState: FocusState): Unit = forwardHasFocus(onHasFocusChanged, focusState)
}
