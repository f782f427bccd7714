/*
 * Boolean callback that passes its stored int state and the received value to LiveTvScreen31228.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState

class LiveTvScreen31228Lambda20(
    private val state: MutableIntState
) : (Boolean) -> Unit {

    override fun invoke(value: Boolean) =
        LiveTvScreen31228.lambda_T7lc32OrcVajWrfFQtBER8RXS0(state, value)
}
