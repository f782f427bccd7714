/*
 * Adapts a Boolean callback into onScrollStateChange, always passing the same captured
 * MutableState.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

import kotlin.jvm.functions.Function1

class ScreensLambda16(val state: MutableState<*>) : Function1<Boolean, Unit> {
    override operator fun invoke(p1: Boolean): Unit = onScrollStateChange(state, p1)
}
