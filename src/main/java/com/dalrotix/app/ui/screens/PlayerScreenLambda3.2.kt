/*
 * String callback: each value received is passed to PlayerScreenLambdas.lambda3 after the captured
 * string state.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

internal class PlayerScreenLambda3(private val state: MutableState<String?>) : Function1<String, Unit> {
    override fun invoke(it: String): Unit {
        return PlayerScreenLambdas.lambda3(state, it)
    }
}
