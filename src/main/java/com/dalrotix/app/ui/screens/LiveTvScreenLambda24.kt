/*
 * Holds two MutableState values and passes both to lambda24, in constructor order, on every
 * invocation.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

class LiveTvScreenLambda24(@JvmField val state: MutableState<*>, @JvmField val value: MutableState<*>) : Function0<Any?> {
    override fun invoke(): Any? {
        return LiveTvScreenLambdas.lambda24(state, value)
    }
}
