/*
 * Pairs a CoroutineScope with a ScrollState and forwards both, plus the invoke argument cast to
 * Boolean, to a HomeScreen function.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.CoroutineScope

class ScreensKtExternalSyntheticLambda65(
    @JvmField val `f$0`: CoroutineScope,
    @JvmField val `f$1`: ScrollState
) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return `HomeScreen$lambda$22$lambda$11$lambda$10$lambda$9`(`f$0`, `f$1`, value as Boolean)
    }
}
