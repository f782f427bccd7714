/*
 * Binds one AppNavTab to a selection handler; invoke passes both to navTabSelect.
 */
package com.dalrotix.app.ui

class DalroTixAppKtExternalSyntheticLambda43(
    @JvmField val onTabSelected: Function1<*, *>,
    @JvmField val tab: AppNavTab
) : Function0<Any?> {

    override fun invoke(): Any? {
        return navTabSelect(onTabSelected, tab)
    }
}
