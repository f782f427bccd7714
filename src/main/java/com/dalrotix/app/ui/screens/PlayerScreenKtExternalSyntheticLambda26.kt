package com.dalrotix.app.ui.screens

import androidx.compose.runtime.State
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

/**
 * Wraps lambda26 as a Runnable over the video layouts array, which may hold null entries, the
 * media player and a Float state named containerExtension.
 */
class PlayerScreenKtExternalSyntheticLambda26(private val layouts: Array<VLCVideoLayout?>, private val mediaPlayer: MediaPlayer, private val containerExtension: State<Float>) : Runnable {
    override fun run() {
        lambda26(layouts, mediaPlayer, containerExtension)
    }
}
