/*
 * Reacts to LibVLC video output surface events. When surfaces are created, it posts work that
 * re-enables the video track, reapplies the speed from playbackSpeed and the current scale mode
 * sized to the layout, then starts a pending playback if one was requested. Surface destruction is
 * ignored.
 */
package com.dalrotix.app.ui.screens

import android.os.Handler

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.interfaces.IVLCVout
import org.videolan.libvlc.util.VLCVideoLayout

internal class VlcSurfaceCallback(
    private val handler: Handler,
    private val vlcMediaPlayer: MediaPlayer,
    private val layout: VLCVideoLayout,
    private val playbackSpeed: MutableFloatState,
    private val latestScaleModeId: State<String>,
    private val shouldPlayWhenVlcSurfaceReady: MutableState<Boolean>,
) : IVLCVout.Callback {

    override fun onSurfacesCreated(v: IVLCVout) {
        // The work runs later on the handler's thread, so state values and layout size are read at
        // that moment, not when the callback fired.
        handler.post {
            // Any exception ends the block silently, so the steps after the throwing call,
            // including play, do not run.
            try {
                vlcMediaPlayer.setVideoTrackEnabled(true)
                vlcMediaPlayer.rate = playbackSpeed.floatValue
                vlcMediaPlayer.applyLibVlcScaleById(
                    latestScaleModeId.value,
                    layout.width,
                    layout.height,
                )
                // Plays only if media is attached, and only when a play was requested.
                // Clearing the flag means a request fires once.
                if (shouldPlayWhenVlcSurfaceReady.value && vlcMediaPlayer.media != null) {
                    shouldPlayWhenVlcSurfaceReady.value = false
                    vlcMediaPlayer.play()
                }
            } catch (_: Exception) {
            }
        }
    }

    override fun onSurfacesDestroyed(v: IVLCVout) {
        // no-op
    }
}
