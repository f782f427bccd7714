/*
 * Zero-argument callback that hands a possibly null VLC player and the selected audio track id
 * state to PlayerAudioTrackLambdas.lambda.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState
import org.videolan.libvlc.MediaPlayer

internal class PlayerAudioTrackLambda(private val vlcMediaPlayer: MediaPlayer?, private val selectedAudioTrackId: MutableIntState) : Function0<Unit> {
    override fun invoke(): Unit {
        return PlayerAudioTrackLambdas.lambda(vlcMediaPlayer, selectedAudioTrackId)
    }
}
