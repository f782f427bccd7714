/*
 * Holds a list, two no-argument callbacks, a one-argument callback, a Boolean and two Ints. It
 * calls the FoxInlineRemote function with them, followed by the received Composer and changed Int.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer

class ScreensKtExternalSyntheticLambda81(
    @JvmField val `f$0`: List<*>,
    @JvmField val `f$1`: Function0<*>,
    @JvmField val `f$2`: Function1<*, *>,
    @JvmField val `f$3`: Boolean,
    @JvmField val `f$4`: Function0<*>,
    @JvmField val `f$5`: Int,
    @JvmField val `f$6`: Int
) : Function2<Any?, Any?, Any?> {
    override fun invoke(composer: Any?, changed: Any?): Any? {
        return `FoxInlineRemote$lambda$64`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, composer as Composer, changed as Int)
    }
}
