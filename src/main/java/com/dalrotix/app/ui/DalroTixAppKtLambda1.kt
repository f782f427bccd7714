/*
 * Adapts navTabFocusDirection into a Function1 over FocusDirection, using the same four captured
 * values as DalroTixAppKtLambda0.
 */
package com.dalrotix.app.ui

import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester

// Class: DalroTixAppKtLambda1
// Interfaces: Function1<FocusDirection,Unit>

class DalroTixAppKtLambda1(
    @JvmField val flagCacheCleaned: Boolean,
    @JvmField val focusRequester: FocusRequester,
    @JvmField val hamburgerRowFocusRequesters: Map<*, *>,
    @JvmField val tab: AppNavTab,
) : Function1<FocusDirection, Unit> {

    /**
     * The direction is appended after the captured fields, which stay fixed for the life of this
     * instance.
     */
    override fun invoke(direction: FocusDirection): Unit =
        navTabFocusDirection(flagCacheCleaned, focusRequester, hamburgerRowFocusRequesters, tab, direction)
}
