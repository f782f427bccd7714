/*
 * Holds a text, a Long value and a changed mask, and on each call passes them with the Composer
 * and flags to recomposeLabel.
 */
package com.dalrotix.app.ui.components

import androidx.compose.runtime.Composer

class StreamsSectionKtExternalSyntheticLambda0(
    @JvmField val text: String,
    @JvmField val value: Long,
    @JvmField val changed: Int
) : (Composer, Int) -> Any? {

    override fun invoke(composer: Composer, flags: Int): Any? {
        return recomposeLabel(this.text, this.value, this.changed, composer, flags)
    }
}
