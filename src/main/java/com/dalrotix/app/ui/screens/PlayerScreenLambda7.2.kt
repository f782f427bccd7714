/*
 * Callback handing a Boolean state, a string state that may itself be null, and an int state to
 * PlayerScreenLambdas.lambda7, in that order.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class PlayerScreenLambda7(
    private val state: MutableState<Boolean?>,
    private val state1: MutableState<String?>?,
    private val state2: MutableIntState
) : Function0<Unit> {
    override fun invoke(): Unit {
        return PlayerScreenLambdas.lambda7(state, state1, state2)
    }
}
