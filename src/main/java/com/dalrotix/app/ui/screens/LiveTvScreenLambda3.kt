/*
 * Captures a MutableState and hands it to lambda3 whenever this no-argument callback runs.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

class LiveTvScreenLambda3(@JvmField val state: MutableState<*>) : Function0<Any?> {
    override fun invoke(): Any? {
        return LiveTvScreenLambdas.lambda3(state)
    }
}
