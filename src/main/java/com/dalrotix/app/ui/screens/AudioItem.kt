/*
 * Draws one audio-track row in a lazy list, fetching the track by index. The row counts as
 * selected when the track id matches the shared selected-audio state. Clicks go to a
 * PlayerAudioTrackAction built from the player, the track and both state holders.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.videolan.libvlc.MediaPlayer

internal class AudioItem(
    private val items: List<PlayerTrackOption>,
    private val selectedAudioTrackId: MutableIntState,
    private val vlcMediaPlayer: MediaPlayer,
    private val userSelectedAudioManually: MutableState<Boolean>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val track = items[index]
        SettingsOptionRow(
            title = track.displayLabel,
            subtitle = track.rawName.takeIf { it.isNotBlank() && it != track.displayLabel },
            tag = if (track.isPortuguese) "PT-BR" else null,
            isSelected = track.id == selectedAudioTrackId.intValue,
            onClick = PlayerAudioTrackAction(vlcMediaPlayer, track, userSelectedAudioManually, selectedAudioTrackId)
        )
    }
}
