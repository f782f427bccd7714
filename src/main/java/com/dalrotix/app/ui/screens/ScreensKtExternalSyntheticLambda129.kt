package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import java.util.concurrent.atomic.AtomicBoolean

import org.videolan.libvlc.MediaPlayer

// Forwards to the Screens.kt lambda body with the captured player and states.
class ScreensKtExternalSyntheticLambda129(
    val flag: AtomicBoolean,
    val mediaPlayer: MediaPlayer,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val intState: MutableIntState
) : Function0<Any?> {

    override fun invoke(): Any? {
        // The AtomicBoolean and the states are shared objects, so updates made elsewhere before
        // the call are seen. Nothing is snapshotted here.
        return screensLambda129(flag, mediaPlayer, firstState, secondState, intState)
    }
}
