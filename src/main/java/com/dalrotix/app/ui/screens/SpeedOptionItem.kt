/*
 * Renders one playback-speed choice in a lazy list: the entry at the given index becomes a
 * settings row whose selection mark and click action are both tied to the shared playbackSpeed
 * state.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState

import org.videolan.libvlc.MediaPlayer

internal class SpeedOptionItem(
    private val speeds: List<Any?>,
    private val playbackSpeed: MutableFloatState,
    private val vlcMediaPlayer: MediaPlayer,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Casting through Number accepts any numeric entry; for example, an Int 2 becomes 2.0f and
        // gives the title "2.0x".
        val speed = (speeds[index] as Number).toFloat()
        SettingsOptionRow(
            title = if (speed == 1.0f) "1.0x (Velocidade Normal)" else "${speed}x",
            subtitle = "Ajusta a taxa de reprodução do motor LibVLC",
            isSelected = playbackSpeed.floatValue == speed,
            onClick = PlaybackSpeedClick(
                speed = speed,
                player = vlcMediaPlayer,
                playbackSpeed = playbackSpeed,
            ),
        )
    }
}
