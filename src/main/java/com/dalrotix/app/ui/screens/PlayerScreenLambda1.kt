/*
 * No-argument callback passing a nullable VLC player and a long Compose state to
 * PlayerScreenLambdas.lambda1, which does the work.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableLongState
import org.videolan.libvlc.MediaPlayer

internal class PlayerScreenLambda1(private val player: MediaPlayer?, private val state: MutableLongState) : Function0<Unit> {
    override fun invoke(): Unit {
        return PlayerScreenLambdas.lambda1(player, state)
    }
}
