/*
 * Supplies a composable block that renders through composeSidebarItem. It passes an icon, two
 * strings, two flags, three focus requesters, two actions, a modifier and three Int values held
 * from construction, then the Composer and changed Int given at each call. The block can run again
 * on recomposition and reuses the same held values every time.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.vector.ImageVector

class DalroTixAppKtExternalSyntheticLambda41(
    @JvmField val icon: ImageVector,
    @JvmField val firstText: String,
    @JvmField val secondText: String,
    @JvmField val firstFlag: Boolean,
    @JvmField val secondFlag: Boolean,
    @JvmField val firstRequester: FocusRequester,
    @JvmField val secondRequester: FocusRequester,
    @JvmField val thirdRequester: FocusRequester,
    @JvmField val firstAction: Function0<*>,
    @JvmField val secondAction: Function0<*>,
    @JvmField val modifier: Modifier,
    @JvmField val firstFlags: Int,
    @JvmField val secondFlags: Int,
    @JvmField val thirdFlags: Int
) : Function2<Composer, Int, Any?> {

    override fun invoke(composer: Composer, changed: Int): Any? {
        return composeSidebarItem(icon, firstText, secondText, firstFlag, secondFlag, firstRequester, secondRequester, thirdRequester, firstAction, secondAction, modifier, firstFlags, secondFlags, thirdFlags, composer, changed)
    }
}
