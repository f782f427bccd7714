package com.dalrotix.app.ui.screens

import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.model.LiveChannel
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

/**
 * Zero-argument callback that keeps the channels, preferences, layouts, player and paging state
 * and passes them unchanged to liveTvLambda9 whenever it is invoked.
 */
class LiveTvDeferredCall(
    private val channels: List<LiveChannel>,
    private val preferences: SharedPreferences,
    private val categories: List<String>,
    private val overlayCategories: List<String>,
    private val layouts: Array<VLCVideoLayout>,
    private val player: MediaPlayer,
    private val pageLimit: MutableIntState,
    private val selectedCategory: MutableState<*>
) : () -> Unit {
    override fun invoke() {
        liveTvLambda9(
            channels,
            preferences,
            categories,
            overlayCategories,
            layouts,
            player,
            pageLimit,
            selectedCategory
        )
    }
}
