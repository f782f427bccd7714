package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.videolan.libvlc.MediaPlayer

/**
 * Binds the media player, an Int state and two MutableState holders, volume and showVolumeUI, so
 * lambda18 can run as a parameterless callback.
 */
class PlayerScreenKtExternalSyntheticLambda18(private val mediaPlayer: MediaPlayer, private val surfaceId: MutableIntState, private val volume: MutableState<Float>, private val showVolumeUI: MutableState<Boolean>) : Function0<Any> { override fun invoke(): Any = lambda18(mediaPlayer, surfaceId, volume, showVolumeUI) }
