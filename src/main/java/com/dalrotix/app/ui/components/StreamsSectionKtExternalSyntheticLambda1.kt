/*
 * Captures a Boolean flag and a changed mask, handing both plus the Composer and flags to
 * recomposeFlagContent on every call.
 */
package com.dalrotix.app.ui.components

import androidx.compose.runtime.Composer

class StreamsSectionKtExternalSyntheticLambda1(
    @JvmField val flag: Boolean,
    @JvmField val changed: Int
) : (Composer, Int) -> Any? {

    override fun invoke(composer: Composer, flags: Int): Any? {
        return recomposeFlagContent(this.flag, this.changed, composer, flags)
    }
}
