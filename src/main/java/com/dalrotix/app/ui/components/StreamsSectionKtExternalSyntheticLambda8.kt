/*
 * Captures a ProviderFilterTab, whether it is selected, its click action and a changed mask, and
 * replays them through recomposeProviderTab with the supplied Composer and flags.
 */
package com.dalrotix.app.ui.components

import androidx.compose.runtime.Composer

import com.dalrotix.app.ui.viewmodel.ProviderFilterTab

class StreamsSectionKtExternalSyntheticLambda8(
    @JvmField val tab: ProviderFilterTab,
    @JvmField val selected: Boolean,
    @JvmField val onClick: Function0<*>,
    @JvmField val changed: Int
) : (Composer, Int) -> Any? {

    override fun invoke(composer: Composer, flags: Int): Any? {
        return recomposeProviderTab(this.tab, this.selected, this.onClick, this.changed, composer, flags)
    }
}
