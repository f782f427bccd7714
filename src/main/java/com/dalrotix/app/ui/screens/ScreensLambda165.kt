/*
 * Forwards every FocusState it receives to observeFocus together with the captured MutableState,
 * so all calls share one state object.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

import kotlin.jvm.functions.Function1

class ScreensLambda165(val state: MutableState<*>) : Function1<FocusState, Unit> {
    override operator fun invoke(p1: FocusState): Unit = observeFocus(state, p1)
}
