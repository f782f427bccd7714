/*
 * Tears down VLC playback on disposal. It marks the player released and bumps the shared playback
 * generation, then drops the event listener, vout callback and attached views on the calling
 * thread, and finally launches the release on an IO coroutine.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.interfaces.IVLCVout

internal class VlcTeardownEffect(
    private val isVlcReleased: AtomicBoolean,
    private val playbackGeneration: AtomicLong,
    private val vlcMediaPlayer: MediaPlayer,
    private val voutCallbackRef: Array<IVLCVout.Callback?>,
    private val vlcOpsMutex: Mutex,
    private val libVLC: LibVLC,
) : DisposableEffectResult {
    override fun dispose() {
        isVlcReleased.set(true)
        playbackGeneration.incrementAndGet()
        try { vlcMediaPlayer.setEventListener(null) } catch (_: Throwable) {}
        try {
            voutCallbackRef[0]?.let { vlcMediaPlayer.vlcVout.removeCallback(it) }
            // Clearing the shared slot means a later teardown finds no callback to remove.
            voutCallbackRef[0] = null
        } catch (_: Throwable) {}
        try { if (vlcMediaPlayer.vlcVout.areViewsAttached()) vlcMediaPlayer.detachViews() } catch (_: Throwable) {}
        // Release runs in a new scope that is not tied to the composition, so it continues after
        // disposal, and the shared mutex is passed along with it.
        CoroutineScope(Dispatchers.IO).launch {
            releaseVlcPlayer(vlcOpsMutex, vlcMediaPlayer, libVLC)
        }
    }
}
