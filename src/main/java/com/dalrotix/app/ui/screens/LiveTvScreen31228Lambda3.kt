/*
 * Forwards each received Boolean, after its stored int state, to LiveTvScreen31228.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState

class LiveTvScreen31228Lambda3(
    private val state: MutableIntState
) : (Boolean) -> Unit {

    override fun invoke(value: Boolean) =
        LiveTvScreen31228.lambdam4XNSPqhUjHGPUTMyeOL4WG7gvE(state, value)
}
