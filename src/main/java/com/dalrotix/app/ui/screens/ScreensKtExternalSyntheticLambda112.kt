/*
 * Implements libVLC's MediaPlayer.EventListener and sends each player event to onPlayerEvent.
 * Along with the event it passes an AtomicLong, an Android Handler, an AtomicBoolean, the player
 * and its video layouts, nine read-only State values, and the mutable mute, error, buffering,
 * retry-count and track-count states.
 */
package com.dalrotix.app.ui.screens

import android.os.Handler
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

class ScreensKtExternalSyntheticLambda112(
    @JvmField val lastTime: AtomicLong,
    @JvmField val mainHandler: Handler,
    @JvmField val itemInvalid: AtomicBoolean,
    @JvmField val player: MediaPlayer,
    @JvmField val videoLayouts: Array<VLCVideoLayout>,
    @JvmField val sourceState: State<*>,
    @JvmField val titleState: State<*>,
    @JvmField val positionState: State<*>,
    @JvmField val audioState: State<*>,
    @JvmField val subtitleState: State<*>,
    @JvmField val aspectState: State<*>,
    @JvmField val decoderState: State<*>,
    @JvmField val cacheState: State<*>,
    @JvmField val muteState: MutableState<*>,
    @JvmField val errorState: MutableState<*>,
    @JvmField val bufferingState: MutableState<*>,
    @JvmField val retryCount: MutableIntState,
    @JvmField val retryEnabledState: State<*>,
    @JvmField val audioTrackCount: MutableIntState,
    @JvmField val subtitleTrackCount: MutableIntState
) : MediaPlayer.EventListener {

    override fun onEvent(event: MediaPlayer.Event) {
        // Unlike the Runnable that calls playbackTick, this call takes a Handler and no timeout,
        // retry limit or playback rate. The incoming event is appended last, after every captured
        // value, so onPlayerEvent must keep it as its final parameter.
        onPlayerEvent(lastTime, mainHandler, itemInvalid, player, videoLayouts, sourceState, titleState, positionState, audioState, subtitleState, aspectState, decoderState, cacheState, muteState, errorState, bufferingState, retryCount, retryEnabledState, audioTrackCount, subtitleTrackCount, event)
    }
}
