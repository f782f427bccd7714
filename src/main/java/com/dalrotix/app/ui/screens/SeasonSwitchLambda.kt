/*
 * An Int callback that keeps everything a season change needs: the series, a coroutine scope,
 * several MutableState holders, the reduced-motion flag and the list's fade Animatable. Each call
 * forwards all of them, with the chosen index last, to SeriesDetailView4Season.onSeasonSelected.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState

import com.dalrotix.app.data.model.SeriesItem

import kotlinx.coroutines.CoroutineScope

/** Передаёт newIndex в onSeasonSelected. */
internal class SeasonSwitchLambda(
    private val series: SeriesItem,
    private val scope: CoroutineScope,
    private val seasonIndexState: MutableState<*>,
    private val seasonTimestampState: MutableState<*>,
    private val isReducedMotion: Boolean,
    private val listFadeAlpha: Animatable<Float, AnimationVector1D>,
    private val selectedSeasonState: MutableState<*>,
    private val selectedEpisodeState: MutableState<*>
) : (Int) -> Unit {
    /**
     * Holds no state of its own, so repeated calls with the same index forward the same arguments
     * again.
     */
    override fun invoke(newIndex: Int) {
        SeriesDetailView4Season.onSeasonSelected(
            series, scope, seasonIndexState, seasonTimestampState, isReducedMotion, listFadeAlpha,
            selectedSeasonState, selectedEpisodeState, newIndex
        )
    }
}
