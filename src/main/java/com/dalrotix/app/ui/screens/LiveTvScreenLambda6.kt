/*
 * Captures a MutableIntState and passes it to lambda6 each time this no-argument callback runs.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState

class LiveTvScreenLambda6(@JvmField val state: MutableIntState) : Function0<Any?> {
    override fun invoke(): Any? {
        return LiveTvScreenLambdas.lambda6(state)
    }
}
