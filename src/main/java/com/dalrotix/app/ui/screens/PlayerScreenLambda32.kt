/*
 * Forwards a nullable Int index to onTrackIndexSelected together with the subtitle track list, the
 * SharedPreferences, the layout array, the player and two state holders.
 */
package com.dalrotix.app.ui.screens

import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

internal class PlayerScreenLambda32(
    val subtitleTracks: List<MediaPlayer.TrackDescription>?,
    val appPreferences: SharedPreferences,
    val videoAreaCoords: Array<VLCVideoLayout?>,
    val player: MediaPlayer,
    val microphoneState: MutableIntState,
    val activeSubIndex: MutableState<Int>
) : Function1<Int?, Unit> {
    override operator fun invoke(index: Int?) {
        // Both the index and the track list may be null. Neither is checked here, so both reach
        // onTrackIndexSelected unchanged, with the index placed last.
        onTrackIndexSelected(subtitleTracks, appPreferences, videoAreaCoords, player, microphoneState, activeSubIndex, index)
    }
}
