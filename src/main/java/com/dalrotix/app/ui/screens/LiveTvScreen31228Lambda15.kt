/*
 * Boolean callback that forwards the received value, with its stored int state, to
 * LiveTvScreen31228.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState

class LiveTvScreen31228Lambda15(
    private val state: MutableIntState
) : (Boolean) -> Unit {

    override fun invoke(value: Boolean) =
        LiveTvScreen31228.lambdazeB5s0KBI6dtYtBV3gbFe1qa_As(state, value)
}
