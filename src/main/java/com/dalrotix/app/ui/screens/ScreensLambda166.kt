/*
 * No-argument action that calls resetState on the one MutableState captured at construction.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

import kotlin.jvm.functions.Function0

class ScreensLambda166(val state: MutableState<*>) : Function0<Unit> {
    override operator fun invoke(): Unit = resetState(state)
}
