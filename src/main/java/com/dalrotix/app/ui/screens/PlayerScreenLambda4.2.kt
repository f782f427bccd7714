/*
 * Callback holding a nullable player, a Context, another no-argument function and two states that
 * may themselves be null, all fixed at construction and handed in that order to
 * PlayerScreenLambdas.lambda4.
 */
package com.dalrotix.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import org.videolan.libvlc.MediaPlayer

internal class PlayerScreenLambda4(
    private val player: MediaPlayer?,
    private val context: Context,
    private val function: Function0<Unit>,
    private val state: MutableState<Boolean?>?,
    private val state1: MutableState<String?>?
) : Function0<Unit> {
    override fun invoke(): Unit {
        return PlayerScreenLambdas.lambda4(player, context, function, state, state1)
    }
}
