/*
 * A Boolean callback that passes its captured MutableState and the incoming nullable Boolean to
 * lambda5.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

class LiveTvScreenLambda5(@JvmField val state: MutableState<*>) : Function1<Any?, Any?> {
    override fun invoke(p0: Any?): Any? {
        return LiveTvScreenLambdas.lambda5(state, p0 as Boolean?)
    }
}
