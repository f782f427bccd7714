/*
 * Wraps one callback and, on invoke, casts the argument to StreamSource and hands both to a
 * HomeScreen function.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.util.StreamSource

class ScreensKtExternalSyntheticLambda62(
    @JvmField val `f$0`: Function1<*, *>
) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return `HomeScreen$lambda$22$lambda$7$lambda$6$lambda$5$lambda$4`(`f$0`, value as StreamSource)
    }
}
