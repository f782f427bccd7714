/*
 * Draws the row that turns subtitles off. The row reads as selected while the shared subtitle id
 * is -1. A click asks the player for track -1 and then stores -1 in that state.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import org.videolan.libvlc.MediaPlayer

internal class DisableSubtitlesItem(
    private val selectedSpuTrackId: MutableIntState,
    private val vlcMediaPlayer: MediaPlayer
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // A track id of -1 means no subtitle track is shown
        val isSelected = selectedSpuTrackId.intValue == -1
        SettingsOptionRow(
            title = "Desativado",
            subtitle = "Ocultar legendas na reprodução",
            tag = null,
            isSelected = isSelected,
            onClick = {
                runCatching {
                    // If setSpuTrack throws, runCatching skips the state update, so the row keeps
                    // its previous selection.
                    vlcMediaPlayer.setSpuTrack(-1)
                    selectedSpuTrackId.intValue = -1
                }
            }
        )
    }
}
