/*
 * Forwards each Boolean it receives, after the stored int state, to LiveTvScreen31228.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState

class LiveTvScreen31228Lambda18(
    private val state: MutableIntState
) : (Boolean) -> Unit {

    override fun invoke(value: Boolean) =
        LiveTvScreen31228.lambdaTDiP76zuKGOvvamm8vOCwX1tigo(state, value)
}
