package com.dalrotix.app.ui.screens

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private suspend fun stopPlayerIfNotReleased(
    vlcOpsMutex: Mutex,
    isVlcReleased: AtomicBoolean,
    mediaPlayer: org.videolan.libvlc.MediaPlayer,
) {
    vlcOpsMutex.withLock {
        // Reading the flag inside the lock keeps the check and the stop from interleaving with
        // other mutex holders.
        if (!isVlcReleased.get()) {
            runCatching { mediaPlayer.stop() }
        }
    }
}
