/*
 * Adapts profileTabFocusProperties into a FocusProperties callback by capturing three state
 * holders.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusProperties

// Class: DalroTixAppKtLambda18
// Interfaces: Function1<FocusProperties,Unit>

class DalroTixAppKtLambda18(
    @JvmField val isProfileReady: MutableState<*>,
    @JvmField val isRightFocused: MutableState<*>,
    @JvmField val selectedTab: MutableState<*>,
) : Function1<FocusProperties, Unit> {

    /**
     * The holders themselves are passed, so the callee can read their values at the moment the
     * focus properties are evaluated.
     */
    override fun invoke(focusProperties: FocusProperties): Unit =
        profileTabFocusProperties(isProfileReady, isRightFocused, selectedTab, focusProperties)
}
