/*
 * Binds a callback to one StreamSource, so a no-argument invoke calls the HomeScreen function with
 * both.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.util.StreamSource

class ScreensKtExternalSyntheticLambda69(
    @JvmField val `f$0`: Function1<*, *>,
    @JvmField val `f$1`: StreamSource
) : Function0<Any?> {
    override fun invoke(): Any? {
        return `HomeScreen$lambda$22$lambda$7$lambda$6$lambda$5$lambda$4$lambda$3`(`f$0`, `f$1`)
    }
}
