package com.dalrotix.app.util

import androidx.compose.runtime.Composer

/**
 * Holds the flow ends row arguments so flowEndsRowRestart can run it again with a fresh composer
 * and flags.
 */
class TvUiUtilsKtExternalSyntheticLambda8(
    @JvmField val count: Int,
    @JvmField val label: String,
    @JvmField val spacing: Float,
    @JvmField val maxRows: Int,
    @JvmField val content: Function2<Composer, Int, Unit>,
    @JvmField val changed: Int,
    @JvmField val defaults: Int
) : Function2<Composer, Int, Any?> {
    override fun invoke(composer: Composer, changedFlags: Int): Any? {
        return flowEndsRowRestart(count, label, spacing, maxRows, content, changed, defaults, composer, changedFlags)
    }
}
