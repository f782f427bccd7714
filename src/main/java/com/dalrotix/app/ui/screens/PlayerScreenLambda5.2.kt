/*
 * Lazy-list content builder that forwards an int state, the nullable player, and a Boolean state
 * that may itself be null, with the scope given at call time, to PlayerScreenLambdas.lambda5.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.videolan.libvlc.MediaPlayer

internal class PlayerScreenLambda5(
    private val state: MutableIntState,
    private val player: MediaPlayer?,
    private val state1: MutableState<Boolean?>?
) : Function1<LazyListScope?, Unit?> {
    override fun invoke(it: LazyListScope?): Unit? {
        return PlayerScreenLambdas.lambda5(state, player, state1, it)
    }
}
