/*
 * Adapts hamburgerFocusProperties into a FocusProperties callback over the captured
 * isHamburgerFocused and isRightFocused holders.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusProperties

// Class: DalroTixAppKtLambda19
// Interfaces: Function1<FocusProperties,Unit>

class DalroTixAppKtLambda19(
    @JvmField val isHamburgerFocused: MutableState<*>,
    @JvmField val isRightFocused: MutableState<*>,
) : Function1<FocusProperties, Unit> {

    /**
     * Both holders are shared references, so focus flags set elsewhere are visible on each call.
     */
    override fun invoke(focusProperties: FocusProperties): Unit =
        hamburgerFocusProperties(isHamburgerFocused, isRightFocused, focusProperties)
}
