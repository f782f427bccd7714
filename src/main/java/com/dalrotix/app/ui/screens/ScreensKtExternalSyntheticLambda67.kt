/*
 * Supplies the body of a LazyListScope block for HomeScreen. When invoked with the scope, it
 * forwards its eleven captured values to the target function, followed by that scope. These are
 * two lists, five FocusRequesters, a MutableState, a Boolean, a CoroutineScope and a ScrollState.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

class ScreensKtExternalSyntheticLambda67(
    @JvmField val `f$0`: List<*>,
    @JvmField val `f$1`: FocusRequester,
    @JvmField val `f$2`: MutableState<*>,
    @JvmField val `f$3`: Boolean,
    @JvmField val `f$4`: FocusRequester,
    @JvmField val `f$5`: FocusRequester,
    @JvmField val `f$6`: List<*>,
    @JvmField val `f$7`: FocusRequester,
    @JvmField val `f$8`: FocusRequester,
    @JvmField val `f$9`: CoroutineScope,
    @JvmField val `f$10`: ScrollState
) : Function1<Any?, Any?> {
    /**
     * Every field is a val set once at construction. Each call therefore passes the same lists and
     * state holders, and only the scope argument can differ.
     */
    override fun invoke(value: Any?): Any? {
        return `HomeScreen$lambda$22$lambda$7$lambda$6$lambda$5$lambda$3$lambda$2$lambda$1$lambda$0$lambda$21$lambda$18$lambda$17$lambda$16$lambda$15`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`, value as LazyListScope)
    }
}
