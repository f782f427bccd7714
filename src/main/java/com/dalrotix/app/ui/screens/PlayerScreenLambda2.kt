/*
 * Same inputs as PlayerScreenLambda1, a nullable VLC player and a long state, but delegated to
 * PlayerScreenLambdas.lambda2.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableLongState
import org.videolan.libvlc.MediaPlayer

internal class PlayerScreenLambda2(private val player: MediaPlayer?, private val state: MutableLongState) : Function0<Unit> {
    override fun invoke(): Unit {
        return PlayerScreenLambdas.lambda2(player, state)
    }
}
