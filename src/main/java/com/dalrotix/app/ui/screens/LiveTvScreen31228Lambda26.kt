/*
 * Boolean callback that forwards its value, after a stored int state, to LiveTvScreen31228.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState

class LiveTvScreen31228Lambda26(
    private val state: MutableIntState
) : (Boolean) -> Unit {

    override fun invoke(value: Boolean) =
        LiveTvScreen31228.lambdah6IaQPrpS59p0Y1uqCCfE9_GNXo(state, value)
}
