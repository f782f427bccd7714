/*
 * Runs one pass of playbackTick on whatever thread executes this Runnable. It supplies an
 * AtomicBoolean, an AtomicLong, a timeout and retry limit, the libVLC player and its video
 * layouts, and a playback rate. It also passes nine read-only State values and the mutable mute,
 * error, buffering, retry-count and track-count states.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

class ScreensKtExternalSyntheticLambda105(
    @JvmField val flag: AtomicBoolean,
    @JvmField val lastTime: AtomicLong,
    @JvmField val timeoutMs: Long,
    @JvmField val retryLimit: Int,
    @JvmField val player: MediaPlayer,
    @JvmField val videoLayouts: Array<VLCVideoLayout>,
    @JvmField val playbackRate: Float,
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
) : Runnable {

    override fun run() {
        // AtomicBoolean and AtomicLong allow reads and writes from a thread other than the one
        // that created them. The Compose states are held by reference, so anything playbackTick
        // writes lands in the caller's own state objects rather than in copies.
        playbackTick(flag, lastTime, timeoutMs, retryLimit, player, videoLayouts, playbackRate, sourceState, titleState, positionState, audioState, subtitleState, aspectState, decoderState, cacheState, muteState, errorState, bufferingState, retryCount, retryEnabledState, audioTrackCount, subtitleTrackCount)
    }
}
