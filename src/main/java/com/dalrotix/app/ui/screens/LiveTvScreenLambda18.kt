/*
 * Captures one MutableState and passes it to lambda18 whenever this no-argument callback runs.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

class LiveTvScreenLambda18(@JvmField val state: MutableState<*>) : Function0<Any?> {
    override fun invoke(): Any? {
        return LiveTvScreenLambdas.lambda18(state)
    }
}
