/*
 * Draws one subtitle-track row, fetched by index, and tags Portuguese tracks with PT-BR. The row
 * counts as selected when the track id matches the shared subtitle state. A click asks the player
 * to show that track and then records its id.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import org.videolan.libvlc.MediaPlayer

internal class SpuItem(
    private val items: List<PlayerTrackOption>,
    private val selectedSpuTrackId: MutableIntState,
    private val vlcMediaPlayer: MediaPlayer
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val track = items[index]
        SettingsOptionRow(
            title = track.displayLabel,
            subtitle = track.rawName.takeIf { it.isNotBlank() && it != track.displayLabel },
            tag = if (track.isPortuguese) "PT-BR" else null,
            isSelected = track.id == selectedSpuTrackId.intValue,
            onClick = {
                runCatching {
                    // A throw from setSpuTrack is caught, and the stored id is left unchanged.
                    vlcMediaPlayer.setSpuTrack(track.id)
                    selectedSpuTrackId.intValue = track.id
                }
            }
        )
    }
}
