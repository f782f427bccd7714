package com.dalrotix.app.ui.screens

import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

/**
 * Zero-argument callback of the scale button: keeps the scale mode lists, preferences, video
 * layout, player, current index and banner state and passes them unchanged to liveTvLambda9.
 */
class LiveTvDeferredCall(
    private val scaleModeNames: List<String>,
    private val preferences: SharedPreferences,
    private val scaleModeIds: List<String>,
    private val scaleModeLabels: List<String>,
    private val layouts: Array<VLCVideoLayout?>,
    private val player: MediaPlayer,
    private val currentScaleIndex: MutableIntState,
    private val liveScaleBannerText: MutableState<*>
) : () -> Unit {
    override fun invoke() {
        liveTvLambda9(
            scaleModeNames,
            preferences,
            scaleModeIds,
            scaleModeLabels,
            layouts,
            player,
            currentScaleIndex,
            liveScaleBannerText
        )
    }
}
