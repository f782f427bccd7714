/*
 * Click handler that switches the VLC player to one audio track and records that choice in Compose
 * state.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.videolan.libvlc.MediaPlayer

/** Sélection manuelle d'une piste audio VLC. */
internal class PlayerAudioTrackAction(
    private val vlcMediaPlayer: MediaPlayer,
    private val track: PlayerTrackOption,
    private val userSelectedAudioManually: MutableState<Boolean>,
    private val selectedAudioTrackId: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // Raised before the switch is tried, so it stays true even when setAudioTrack throws.
        userSelectedAudioManually.value = true
        try {
            vlcMediaPlayer.setAudioTrack(track.id)
            // Reached only if setAudioTrack returned without throwing.
            selectedAudioTrackId.intValue = track.id
        } catch (_: Throwable) {
        }
    }
}
