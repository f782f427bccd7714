package com.dalrotix.app.ui.screens

import android.app.Activity
import androidx.compose.runtime.MutableState
import org.videolan.libvlc.MediaPlayer

/**
 * Runs lambda29 without arguments, supplying the media player, a nullable Activity and a
 * MutableState of Int captured at construction.
 */
class PlayerScreenKtExternalSyntheticLambda29(private val mediaPlayer: MediaPlayer, private val lockedOrientation: Activity?, private val assetManager: MutableState<Int>) : Function0<Any> { override fun invoke(): Any = lambda29(mediaPlayer, lockedOrientation, assetManager) }
