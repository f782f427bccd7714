/*
 * Holds a list, two one-argument callbacks and an Int. When invoked, it passes them, with the
 * Composer and changed Int, to a nested LiveScreen content function.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer

class ScreensKtExternalSyntheticLambda73(
    @JvmField val `f$0`: List<*>,
    @JvmField val `f$1`: Function1<*, *>,
    @JvmField val `f$2`: Function1<*, *>,
    @JvmField val `f$3`: Int
) : Function2<Any?, Any?, Any?> {
    override fun invoke(composer: Any?, changed: Any?): Any? {
        return `LiveScreen$lambda$36$lambda$32$lambda$31$lambda$30$lambda$24$lambda$23$lambda$22`(`f$0`, `f$1`, `f$2`, `f$3`, composer as Composer, changed as Int)
    }
}
