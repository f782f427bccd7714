/*
 * Supplies a composable block that renders through composeNavBar. It passes a tab, two flags, a
 * selection handler, a requester map, a focus requester, two actions, another handler, a modifier
 * and two Int values held from construction, then the Composer and changed Int given at each call.
 * Several fields share types, so their order must match composeNavBar's parameters exactly.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

class DalroTixAppKtExternalSyntheticLambda45(
    @JvmField val tab: AppNavTab,
    @JvmField val firstFlag: Boolean,
    @JvmField val secondFlag: Boolean,
    @JvmField val onTabSelected: Function1<*, *>,
    @JvmField val requesters: Map<*, *>,
    @JvmField val requester: FocusRequester,
    @JvmField val firstAction: Function0<*>,
    @JvmField val otherHandler: Function1<*, *>,
    @JvmField val secondAction: Function0<*>,
    @JvmField val modifier: Modifier,
    @JvmField val firstFlags: Int,
    @JvmField val secondFlags: Int
) : Function2<Composer, Int, Any?> {

    override fun invoke(composer: Composer, changed: Int): Any? {
        return composeNavBar(tab, firstFlag, secondFlag, onTabSelected, requesters, requester, firstAction, otherHandler, secondAction, modifier, firstFlags, secondFlags, composer, changed)
    }
}
