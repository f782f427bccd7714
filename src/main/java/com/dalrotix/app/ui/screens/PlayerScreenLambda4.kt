/*
 * Zero-argument callback that calls onToggleCompleted with a fixed fullscreen flag, an Int state
 * and an AspectRatio state, in that order.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class PlayerScreenLambda4(
    val isPlayerFullscreen: Boolean,
    val areaWidth: MutableIntState,
    val areaHeight: MutableState<AspectRatio>
) : Function0<Unit> {
    override operator fun invoke() {
        onToggleCompleted(isPlayerFullscreen, areaWidth, areaHeight)
    }
}
