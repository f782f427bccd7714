/*
 * A Boolean callback that passes its captured MutableState and the incoming nullable Boolean to
 * lambda30.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

class LiveTvScreenLambda30(@JvmField val state: MutableState<*>) : Function1<Any?, Any?> {
    override fun invoke(p0: Any?): Any? {
        return LiveTvScreenLambdas.lambda30(state, p0 as Boolean?)
    }
}
