/*
 * Captures a list, a three-argument function and an Int. It forwards them, followed by the
 * supplied Composer and changed Int, to a deeply nested HomeScreen content function.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer

class ScreensKtExternalSyntheticLambda66(
    @JvmField val `f$0`: List<*>,
    @JvmField val `f$1`: Function3<*, *, *, *>,
    @JvmField val `f$2`: Int
) : Function2<Any?, Any?, Any?> {
    override fun invoke(composer: Any?, changed: Any?): Any? {
        return `HomeScreen$lambda$22$lambda$7$lambda$6$lambda$5$lambda$3$lambda$2$lambda$1$lambda$0$lambda$21$lambda$18$lambda$17$lambda$16$lambda$15$lambda$14`(`f$0`, `f$1`, `f$2`, composer as Composer, changed as Int)
    }
}
