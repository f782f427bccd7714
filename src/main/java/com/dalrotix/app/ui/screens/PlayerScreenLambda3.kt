/*
 * Wraps a VLCVideoLayout callback: it keeps the player, the layout array and five Compose state
 * holders, and hands them with each supplied layout to attachVideoLayout.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

internal class PlayerScreenLambda3(
    val layouts: Array<VLCVideoLayout?>,
    val player: MediaPlayer,
    val videoSurfaceAttached: MutableState<Boolean>,
    val btnPrevFocusRequester: State<FocusRequester>,
    val areaWidth: MutableIntState,
    val areaHeight: MutableIntState,
    val isPlayerFullscreen: MutableState<Boolean>
) : Function1<VLCVideoLayout, Unit> {
    override operator fun invoke(layout: VLCVideoLayout) {
        // The received layout goes last and the captured values keep field order; areaWidth and
        // areaHeight share a type, so swapping them would still compile but feed the wrong state.
        attachVideoLayout(layouts, player, videoSurfaceAttached, btnPrevFocusRequester, areaWidth, areaHeight, isPlayerFullscreen, layout)
    }
}
