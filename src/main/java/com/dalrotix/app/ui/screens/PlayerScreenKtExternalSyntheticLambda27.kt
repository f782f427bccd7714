package com.dalrotix.app.ui.screens

import androidx.compose.runtime.State
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

/**
 * Same capture as the lambda26 Runnable but runs lambda27, so either can be scheduled with
 * identical layouts, player and Float state.
 */
class PlayerScreenKtExternalSyntheticLambda27(private val layouts: Array<VLCVideoLayout?>, private val mediaPlayer: MediaPlayer, private val containerExtension: State<Float>) : Runnable {
    override fun run() {
        lambda27(layouts, mediaPlayer, containerExtension)
    }
}
