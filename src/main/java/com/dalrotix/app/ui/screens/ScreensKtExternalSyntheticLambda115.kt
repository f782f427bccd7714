/*
 * Renders a title, subtitle and click callback through labelledButton. The captured flags and
 * defaultFlags Ints are passed ahead of the Composer and change mask supplied at call time.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer

class ScreensKtExternalSyntheticLambda115(
    @JvmField val title: String,
    @JvmField val subtitle: String,
    @JvmField val onClick: Function0<*>,
    @JvmField val flags: Int,
    @JvmField val defaultFlags: Int
) : (Composer, Int) -> Any? {

    override fun invoke(composer: Composer, changed: Int): Any? {
        return labelledButton(title, subtitle, onClick, flags, defaultFlags, composer, changed)
    }
}
