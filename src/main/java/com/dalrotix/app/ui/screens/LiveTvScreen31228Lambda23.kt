/*
 * Takes a Boolean and forwards it, after its stored int state, to LiveTvScreen31228.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState

class LiveTvScreen31228Lambda23(
    private val state: MutableIntState
) : (Boolean) -> Unit {

    override fun invoke(value: Boolean) =
        LiveTvScreen31228.lambda46REiv_ZzXG5pafkuI5g7tgQi6k(state, value)
}
