/*
 * Binds the profileReady and selectedTab holders so that profileTabFocusChanged can serve as a
 * FocusState callback, with each new FocusState passed as its last argument.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

// Class: DalroTixAppKtLambda17
// Interfaces: Function1<FocusState,Unit>

class DalroTixAppKtLambda17(
    @JvmField val profileReady: MutableState<*>,
    @JvmField val selectedTab: MutableState<*>,
) : Function1<FocusState, Unit> {

    override fun invoke(focusState: FocusState): Unit = profileTabFocusChanged(profileReady, selectedTab, focusState)
}
