/*
 * Click handler that records a chosen playback speed and applies it to the player.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableFloatState
import org.videolan.libvlc.MediaPlayer

internal class PlaybackSpeedClick(
    private val speed: Float,
    private val player: MediaPlayer,
    private val playbackSpeed: MutableFloatState
) : () -> Unit {
    override fun invoke() {
        playbackSpeed.floatValue = speed
        // The state changes first, so it keeps the new speed even when setRate throws.
        runCatching {
            player.setRate(speed)
        }
    }
}
