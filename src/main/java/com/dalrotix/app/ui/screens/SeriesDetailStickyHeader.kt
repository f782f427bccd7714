/*
 * Puts the season selector content on a full-width Surface with the DarkBackground color, for use
 * as an item inside a lazy list. Every parameter is passed on unchanged to
 * SeriesDetailStickyContent. The wrapper adds only the width and the background color. The hoisted
 * states, the animatable and the coroutine scope stay owned by the caller, so switching seasons
 * still works through the caller's own state.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.SeasonItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.ui.theme.DarkBackground

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/** Sticky header above the episode list holding the season selector. */
@Composable
internal fun LazyItemScope.SeriesDetailStickyHeader(
    series: SeriesItem,
    resumeEpisode: EpisodeItem?,
    resumeButtonFocusRequester: FocusRequester,
    seriesBackFocusRequester: FocusRequester,
    currentSeason: SeasonItem?,
    firstEpisodeFocusRequester: FocusRequester,
    safeTargetIndex: Int,
    firstSeasonFocusRequester: FocusRequester,
    scrollToSeriesTop: () -> Unit,
    currentFeedbackSeason: SeasonItem?,
    coroutineScope: CoroutineScope,
    targetSeasonIndex: MutableState<Int>,
    transitionJob: MutableState<Job?>,
    isReducedMotion: Boolean,
    listFadeAlpha: Animatable<Float, AnimationVector1D>,
    displayedSeasonIndex: MutableState<Int>,
    seasonSwitchTimestamp: MutableState<Long>,
) {
        // The Surface gives the header its own background, so the header is drawn over that color
        // rather than left transparent.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = DarkBackground,
        ) {
            // The states are passed as MutableState holders, not as plain values. Writes made in
            // the selector callback therefore reach the caller directly and recompose whatever
            // reads them, such as the episode list.
            SeriesDetailStickyContent(
                    series = series,
                    resumeEpisode = resumeEpisode,
                    resumeButtonFocusRequester = resumeButtonFocusRequester,
                    seriesBackFocusRequester = seriesBackFocusRequester,
                    currentSeason = currentSeason,
                    firstEpisodeFocusRequester = firstEpisodeFocusRequester,
                    safeTargetIndex = safeTargetIndex,
                    firstSeasonFocusRequester = firstSeasonFocusRequester,
                    scrollToSeriesTop = scrollToSeriesTop,
                    currentFeedbackSeason = currentFeedbackSeason,
                    coroutineScope = coroutineScope,
                    targetSeasonIndex = targetSeasonIndex,
                    transitionJob = transitionJob,
                    isReducedMotion = isReducedMotion,
                    listFadeAlpha = listFadeAlpha,
                    displayedSeasonIndex = displayedSeasonIndex,
                    seasonSwitchTimestamp = seasonSwitchTimestamp,
                )
        }
}
