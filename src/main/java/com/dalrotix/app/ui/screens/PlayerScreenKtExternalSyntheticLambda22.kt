/*
 * Packages the media player with the lock, volume-UI and controls visibility flags and two Int
 * states, so lambda22 runs as a no-argument action. The same holders are reused on every call, so
 * their current values are what lambda22 works with.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.videolan.libvlc.MediaPlayer

class PlayerScreenKtExternalSyntheticLambda22(private val mediaPlayer: MediaPlayer, private val isLocked: MutableState<Boolean>, private val showVolumeUI: MutableState<Boolean>, private val surfaceId: MutableIntState, private val showControls: MutableState<Boolean>, private val surfaceScale: MutableIntState) : Function0<Any> {
    override fun invoke(): Any = lambda22(
        mediaPlayer,
        isLocked,
        showVolumeUI,
        surfaceId,
        showControls,
        surfaceScale
    )
}
