/*
 * Binds a Boolean, a FocusRequester and a no-argument callback, and passes all three to another
 * InlineGrid function each time it is invoked.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusRequester

class ScreensKtExternalSyntheticLambda77(
    @JvmField val `f$0`: Boolean,
    @JvmField val `f$1`: FocusRequester,
    @JvmField val `f$2`: Function0<*>
) : Function0<Any?> {
    override fun invoke(): Any? {
        return `InlineGrid$lambda$53$lambda$46$lambda$45$lambda$44`(`f$0`, `f$1`, `f$2`)
    }
}
