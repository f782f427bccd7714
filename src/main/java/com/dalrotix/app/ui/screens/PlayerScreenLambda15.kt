/*
 * No-argument callback passing a nullable Boolean state to PlayerScreenLambdas.lambda15.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

internal class PlayerScreenLambda15(private val state: MutableState<Boolean?>) : Function0<Unit> {
    override fun invoke(): Unit {
        return PlayerScreenLambdas.lambda15(state)
    }
}
