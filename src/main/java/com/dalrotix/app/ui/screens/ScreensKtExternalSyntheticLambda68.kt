/*
 * Holds a ScrollState and a CoroutineScope. On each no-argument call it forwards them, in that
 * order, to a nested HomeScreen function and returns its result.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.CoroutineScope

class ScreensKtExternalSyntheticLambda68(
    @JvmField val `f$0`: ScrollState,
    @JvmField val `f$1`: CoroutineScope
) : Function0<Any?> {
    override fun invoke(): Any? {
        return `HomeScreen$lambda$22$lambda$7$lambda$6$lambda$5$lambda$3$lambda$2$lambda$1$lambda$0$lambda$21$lambda$20$lambda$19`(`f$0`, `f$1`)
    }
}
