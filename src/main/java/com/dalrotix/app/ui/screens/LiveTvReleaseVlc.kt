package com.dalrotix.app.ui.screens

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Arrete et libere le lecteur puis LibVLC sous [vlcOpsMutex], en ignorant les erreurs.
 */
internal suspend fun releaseVlc(
    vlcOpsMutex: Mutex,
    mediaPlayer: org.videolan.libvlc.MediaPlayer,
    libVLC: org.videolan.libvlc.LibVLC,
) {
    // Each call has its own runCatching, so an exception in one step still lets the later releases
    // run.
    vlcOpsMutex.withLock {
        runCatching { mediaPlayer.stop() }
        runCatching { mediaPlayer.release() }
        runCatching { libVLC.release() }
    }
}
