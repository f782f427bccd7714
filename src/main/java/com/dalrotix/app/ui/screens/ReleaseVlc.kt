/*
 * Stops the player, releases it, then releases the LibVLC instance, each in its own try so one
 * failure never skips the later steps.
 */
package com.dalrotix.app.ui.screens

import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer

internal suspend fun releaseVlc(
    vlcMediaPlayer: MediaPlayer,
    libVLC: LibVLC
) {
    try {
        vlcMediaPlayer.stop()
    } catch (_: Throwable) {
    }
    try {
        vlcMediaPlayer.release()
    } catch (_: Throwable) {
    }
    try {
        libVLC.release()
    } catch (_: Throwable) {
    }
}
