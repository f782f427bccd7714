/*
 * Accepts a FocusProperties value and passes it last to a HomeScreen function. The four
 * FocusRequesters, the list and the two mutable states captured here come before it.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

class ScreensKtExternalSyntheticLambda64(
    @JvmField val `f$0`: FocusRequester,
    @JvmField val `f$1`: FocusRequester,
    @JvmField val `f$2`: List<*>,
    @JvmField val `f$3`: FocusRequester,
    @JvmField val `f$4`: FocusRequester,
    @JvmField val `f$5`: MutableState<*>,
    @JvmField val `f$6`: MutableState<*>
) : Function1<Any?, Any?> {
    /**
     * The target matches requesters by position, and all four share one type, so swapping two
     * fields or arguments would still compile but hand over the wrong requester.
     */
    override fun invoke(value: Any?): Any? {
        return `HomeScreen$lambda$22$lambda$7$lambda$6$lambda$5$lambda$3$lambda$2$lambda$1$lambda$0`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, value as FocusProperties)
    }
}
