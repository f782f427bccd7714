/*
 * Takes a Boolean on each call and forwards it, after the stored int state, to LiveTvScreen31228.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState

class LiveTvScreen31228Lambda12(
    private val state: MutableIntState
) : (Boolean) -> Unit {

    override fun invoke(value: Boolean) =
        LiveTvScreen31228.lambdaFQjDkIG62mIiKQVoSrYflLy7khg(state, value)
}
