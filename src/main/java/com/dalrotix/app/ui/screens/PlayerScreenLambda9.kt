/*
 * Zero-argument callback that passes a nullable Long state, a Boolean state and an Int state to
 * resetPlaybackState, adding no logic of its own.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class PlayerScreenLambda9(
    val lastPauseTimeMs: MutableState<Long?>,
    val showQualityDialog: MutableState<Boolean>,
    val selection: MutableIntState
) : Function0<Unit> {
    override operator fun invoke() {
        resetPlaybackState(lastPauseTimeMs, showQualityDialog, selection)
    }
}
