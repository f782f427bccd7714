/*
 * No-argument callback that passes a stored int state and a stored mutable state, in that order,
 * to LiveTvScreen31228.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class LiveTvScreen31228Lambda27(
    private val intState: MutableIntState,
    private val state: MutableState<*>
) : () -> Unit {

    override fun invoke() =
        LiveTvScreen31228.lambdaQVXCArJG6G2g56008ZTCzyQGodY(intState, state)
}
