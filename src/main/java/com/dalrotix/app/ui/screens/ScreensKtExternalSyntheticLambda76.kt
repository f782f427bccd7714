/*
 * On each no-argument call, forwards a Boolean, a CoroutineScope, a LazyGridState, a
 * FocusRequester and a FocusManager to an InlineGrid function and returns its result. All five are
 * fixed at construction.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

class ScreensKtExternalSyntheticLambda76(
    @JvmField val `f$0`: Boolean,
    @JvmField val `f$1`: CoroutineScope,
    @JvmField val `f$2`: LazyGridState,
    @JvmField val `f$3`: FocusRequester,
    @JvmField val `f$4`: FocusManager
) : Function0<Any?> {
    override fun invoke(): Any? {
        return `InlineGrid$lambda$53$lambda$46$lambda$45$lambda$43`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`)
    }
}
