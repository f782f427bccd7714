/*
 * Lazy-list content builder: an error-info state, an int state, the nullable player and a string
 * state are captured here, then passed to PlayerScreenLambdas.lambda13 together with the scope.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.videolan.libvlc.MediaPlayer

internal class PlayerScreenLambda13(
    private val state: MutableState<PlayerErrorInfo?>,
    private val state1: MutableIntState,
    private val player: MediaPlayer?,
    private val state2: MutableState<String?>
) : Function1<LazyListScope?, Unit?> {
    /**
     * The scope arrives last and may be null, and the result is nullable.
     */
    override fun invoke(it: LazyListScope?): Unit? {
        return PlayerScreenLambdas.lambda13(state, state1, player, state2, it)
    }
}
