/*
 * Wraps registerFocus as a no-argument action that pairs the captured TvContentFocusRegistry with
 * the same captured MutableState on every call.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

import com.dalrotix.app.util.TvContentFocusRegistry

import kotlin.jvm.functions.Function0

class ScreensLambda161(val registry: TvContentFocusRegistry, val state: MutableState<*>) : Function0<Unit> {
    override operator fun invoke(): Unit = registerFocus(registry, state)
}
