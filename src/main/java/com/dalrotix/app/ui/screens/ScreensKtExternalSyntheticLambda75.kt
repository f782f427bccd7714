/*
 * Stores a String, a Modifier and two Ints. It calls the SecondaryHeader function with them,
 * followed by the Composer and changed Int it receives.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class ScreensKtExternalSyntheticLambda75(
    @JvmField val `f$0`: String,
    @JvmField val `f$1`: Modifier,
    @JvmField val `f$2`: Int,
    @JvmField val `f$3`: Int
) : Function2<Any?, Any?, Any?> {
    override fun invoke(composer: Any?, changed: Any?): Any? {
        return `SecondaryHeader$lambda$20`(`f$0`, `f$1`, `f$2`, `f$3`, composer as Composer, changed as Int)
    }
}
