/*
 * Runs with no arguments and hands its two stored mutable states to LiveTvScreen31228 in
 * constructor order.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

class LiveTvScreen31228Lambda13(
    private val firstState: MutableState<*>,
    private val secondState: MutableState<*>
) : () -> Unit {

    override fun invoke() =
        LiveTvScreen31228.lambdajBfAkgOkaTkJMTIpA7GHzMWOEQ0(firstState, secondState)
}
