/*
 * Zero-argument callback that calls onSelectionConfirmed with the track list, an Int-index
 * callback and an Int state.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState
import org.videolan.libvlc.MediaPlayer

internal class PlayerScreenLambda33(
    val subtitleTracks: List<MediaPlayer.TrackDescription>?,
    val onTrackIndexSelected: Function1<Int?, Unit>,
    val microphoneState: MutableIntState
) : Function0<Unit> {
    override operator fun invoke() {
        onSelectionConfirmed(subtitleTracks, onTrackIndexSelected, microphoneState)
    }
}
