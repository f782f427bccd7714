/*
 * No-argument callback that passes two stored int states to LiveTvScreen31228, first then second.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState

class LiveTvScreen31228Lambda24(
    private val firstState: MutableIntState,
    private val secondState: MutableIntState
) : () -> Unit {

    override fun invoke() =
        LiveTvScreen31228.lambdaGH98phAGOAATDkbwbC7hr2BwVpQ(firstState, secondState)
}
