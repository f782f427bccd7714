/*
 * Keeps a StreamSource, a one-argument callback, a Context and two mutable states fixed at
 * construction. Each no-argument invoke passes all five, in field order, to a HomeScreen function
 * and returns its result.
 */
package com.dalrotix.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dalrotix.app.util.StreamSource

class ScreensKtExternalSyntheticLambda60(
    @JvmField val `f$0`: StreamSource,
    @JvmField val `f$1`: Function1<*, *>,
    @JvmField val `f$2`: Context,
    @JvmField val `f$3`: MutableState<*>,
    @JvmField val `f$4`: MutableState<*>
) : Function0<Any?> {
    override fun invoke(): Any? {
        return `HomeScreen$lambda$22$lambda$7$lambda$6$lambda$5`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`)
    }
}
