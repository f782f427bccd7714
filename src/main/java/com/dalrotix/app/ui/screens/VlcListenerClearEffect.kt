/*
 * Clears the VLC player's event listener when the Compose effect is disposed, swallowing any
 * throwable so disposal itself never fails.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import org.videolan.libvlc.MediaPlayer

internal class VlcListenerClearEffect(
    private val vlcMediaPlayer: MediaPlayer,
) : DisposableEffectResult {
    override fun dispose() {
        try { vlcMediaPlayer.setEventListener(null) } catch (_: Throwable) {}
    }
}
