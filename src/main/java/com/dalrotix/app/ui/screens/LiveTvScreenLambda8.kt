/*
 * A Boolean callback that carries a list, an int state holder and an object state holder, and
 * forwards them to lambda8 with the incoming nullable Boolean.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class LiveTvScreenLambda8(@JvmField val items: List<*>, @JvmField val state: MutableIntState, @JvmField val state1: MutableState<*>) : Function1<Any?, Any?> {
    override fun invoke(p0: Any?): Any? {
        return LiveTvScreenLambdas.lambda8(items, state, state1, p0 as Boolean?)
    }
}
