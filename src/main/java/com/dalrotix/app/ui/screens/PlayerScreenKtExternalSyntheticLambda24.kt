/*
 * Lets lambda24 react to lifecycle events. Once registered as a LifecycleEventObserver, every
 * onStateChanged call forwards the owner and the event along with the captured Activity, media
 * player and three Boolean states.
 */
package com.dalrotix.app.ui.screens

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import org.videolan.libvlc.MediaPlayer

class PlayerScreenKtExternalSyntheticLambda24(private val isLandscape: Activity?, private val isPlaying: MediaPlayer?, private val resetPipHooks: State<Boolean>, private val isInPipMode: MutableState<Boolean>, private val playbackState: MutableState<Boolean>) :
        LifecycleEventObserver {
    override fun onStateChanged(
        lifecycleOwner: LifecycleOwner,
        event: Lifecycle.Event
    ) {
        // isLandscape holds a nullable Activity and isPlaying a nullable MediaPlayer, so lambda24
        // must handle either being absent.
        lambda24(isLandscape, isPlaying, resetPipHooks, isInPipMode, playbackState, lifecycleOwner, event)
    }
}
