/*
 * Shows the season selector with a small caption under it, and runs the switch from one season to
 * another. Choosing a season sets targetSeasonIndex right away. It then cancels any running
 * transition job and starts a new coroutine. That coroutine fades listFadeAlpha to 0, swaps
 * displayedSeasonIndex, stamps seasonSwitchTimestamp and fades back to 1. The caller owns all of
 * these states, so during a fade the selector already shows the new target while the list still
 * shows the old season.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.SeasonItem
import com.dalrotix.app.data.model.SeriesItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Season selector with an optional feedback line for the selected season. */
@Composable
internal fun SeriesDetailStickyContent(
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
        Column(modifier = Modifier.fillMaxWidth()) {
                Spacer(modifier = Modifier.height(6.dp))

                // Focus moving up goes to the resume button only when resumeEpisode exists, and to
                // the back button otherwise. Focus moving down is cancelled when the current
                // season is null or has no episodes, so focus cannot step into an empty list.
                SeasonsHorizontalSelector(
                    seasons = series.seasons,
                    selectedSeasonIndex = safeTargetIndex,
                    settingsTabFocusRequester = firstSeasonFocusRequester,
                    contentTopFocusRequester = if (resumeEpisode != null) resumeButtonFocusRequester else seriesBackFocusRequester,
                    focusRequesterDown = if (currentSeason?.episodes.isNullOrEmpty()) FocusRequester.Cancel else firstEpisodeFocusRequester,
                    onFocusUpAtFirst = scrollToSeriesTop,
                    onSeasonSelected = { index ->
                        if (index != targetSeasonIndex.value && index >= 0 && index < series.seasons.size) {
                            // The guard above ignores a press on the season already targeted and
                            // any index out of range; with 3 seasons, an index of 3 or -1 does
                            // nothing. The target is written before the coroutine starts, so the
                            // selector highlights the choice at once.
                            targetSeasonIndex.value = index
                            // Cancelling the earlier job means only the last of several quick
                            // presses changes the displayed season; the new job animates alpha on
                            // from wherever the cancelled fade stopped.
                            transitionJob.value?.cancel()
                            transitionJob.value = coroutineScope.launch {
                                if (isReducedMotion) {
                                    displayedSeasonIndex.value = index
                                    seasonSwitchTimestamp.value = System.currentTimeMillis()
                                    listFadeAlpha.snapTo(1f)
                                    // Under reduced motion the season swaps at once and alpha
                                    // snaps to 1, which also clears any partial fade left by a
                                    // cancelled job.
                                    return@launch
                                }
                                // The displayed index changes only after alpha reaches 0, so the
                                // old episode list is fully hidden before its contents are
                                // swapped.
                                listFadeAlpha.animateTo(0f)
                                displayedSeasonIndex.value = index
                                seasonSwitchTimestamp.value = System.currentTimeMillis()
                                listFadeAlpha.animateTo(1f)
                            }
                        }
                    },
                )

                Spacer(modifier = Modifier.height(6.dp))


                // The caption row is drawn only when a feedback season is given; otherwise it
                // takes no space and only the spacers remain.
                currentFeedbackSeason?.let { feedback ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 18.dp, vertical = 2.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = formatSeasonFeedback(feedback),
                            color = Color(0xFFB0B0B0),
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }

                Spacer(modifier = Modifier.height(6.dp))
            }
}
