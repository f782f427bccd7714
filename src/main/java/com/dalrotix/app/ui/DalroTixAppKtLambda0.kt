/*
 * Adapts navTabFocusProperties into a Function1 over FocusProperties by capturing its first four
 * arguments when the object is built.
 */
package com.dalrotix.app.ui

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

// Class: DalroTixAppKtLambda0
// Interfaces: Function1<FocusProperties,Unit>

class DalroTixAppKtLambda0(
    @JvmField val flagCacheCleaned: Boolean,
    @JvmField val focusRequester: FocusRequester,
    @JvmField val hamburgerRowFocusRequesters: Map<*, *>,
    @JvmField val tab: AppNavTab,
) : Function1<FocusProperties, Unit> {

    /**
     * Every call on one instance passes the same flag, requester, map and tab, and only
     * focusProperties varies between calls.
     */
    override fun invoke(focusProperties: FocusProperties): Unit =
        navTabFocusProperties(flagCacheCleaned, focusRequester, hamburgerRowFocusRequesters, tab, focusProperties)
}
