/*
 * Tracks whether libVLC's video surfaces exist and starts pending playback once they do. Both
 * callbacks post to mainHandler, so Compose state is written on that handler's thread and surface
 * events are applied in the order they were posted. The shared isVlcReleased flag keeps a queued
 * callback from touching a player that has already been released.
 */
package com.dalrotix.app.ui.screens

import android.os.Handler
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import java.util.concurrent.atomic.AtomicBoolean
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.interfaces.IVLCVout
import org.videolan.libvlc.util.VLCVideoLayout

internal class LiveTvVlcSurfaceCallback(
    private val mainHandler: Handler,
    private val isVlcReleased: AtomicBoolean,
    private val vlcMediaPlayer: MediaPlayer,
    private val videoLayout: VLCVideoLayout,
    private val isSurfaceReady: MutableState<Boolean>,
    private val latestScaleIndex: State<Int>,
    private val shouldPlayWhenReady: MutableState<Boolean>,
    private val isPaused: MutableState<Boolean>,
    private val isPlaying: MutableState<Boolean>
) : IVLCVout.Callback {
    override fun onSurfacesCreated(vout: IVLCVout) {
        mainHandler.post {
            // The runnable may run after release, so it checks the flag at run time.
            if (isVlcReleased.get()) return@post
            isSurfaceReady.value = true
            // Reading latestScaleIndex inside the runnable applies the newest scale choice with
            // the layout's current size.
            applyVlcScaleMode(
                vlcMediaPlayer, latestScaleIndex.value,
                videoLayout.width, videoLayout.height
            )
            try {
                // Playback starts if it was deferred or the player is idle, but only with media
                // set and not paused by the user; clearing shouldPlayWhenReady makes the deferred
                // start one-shot.
                if (shouldPlayWhenReady.value || !vlcMediaPlayer.isPlaying) {
                    if (vlcMediaPlayer.media != null && !isPaused.value) {
                        shouldPlayWhenReady.value = false
                        vlcMediaPlayer.setVideoTrackEnabled(true)
                        vlcMediaPlayer.play()
                        isPlaying.value = true
                    }
                }
            } catch (e: Throwable) {}
        }
    }

    override fun onSurfacesDestroyed(vout: IVLCVout) {
        mainHandler.post { isSurfaceReady.value = false }
    }
}
