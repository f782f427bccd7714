/*
 * Stops playback while holding vlcOpsMutex. The stop is skipped once isVlcReleased is set, and any
 * exception it throws is ignored.
 */
package com.dalrotix.app.ui.screens

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal suspend fun stopPlayerIfNotReleased(
    vlcOpsMutex: Mutex,
    isVlcReleased: AtomicBoolean,
    mediaPlayer: org.videolan.libvlc.MediaPlayer,
) {
    vlcOpsMutex.withLock {
        if (!isVlcReleased.get()) {
            runCatching { mediaPlayer.stop() }
        }
    }
}
