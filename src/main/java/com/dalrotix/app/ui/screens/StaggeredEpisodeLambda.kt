/*
 * Renders one episode row of a lazy list. It finds the episode's place in the current season and
 * derives first and last flags for focus wiring. It then wraps SeasonEpisodeContent in a
 * StaggeredEpisodeItem that staggers by that place and fades with the shared alpha. The season
 * switch time and the chosen episode are MutableState shared with the caller.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.SeasonItem
import com.dalrotix.app.data.model.SeriesItem

class StaggeredEpisodeLambda(
    private val items: List<EpisodeItem>,
    private val currentSeason: SeasonItem,
    private val safeDisplayedIndex: Int,
    private val isReducedMotion: Boolean,
    private val seasonSwitchTimestamp: MutableState<Long>,
    private val listFadeAlpha: Animatable<Float, *>,
    private val firstEpisodeFocusRequester: FocusRequester,
    private val firstSeasonFocusRequester: FocusRequester,
    private val scrollToSeriesTop: () -> Unit,
    private val series: SeriesItem,
    private val history: List<WatchHistoryEntity>,
    private val selectedEpisodeForStreams: MutableState<EpisodeItem?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index comes from the lazy list and must lie within items, or the lookup throws.
        val episode = items[index]
        // indexOf returns the first equal episode, so duplicates share one position; an episode
        // not in the season gives -1.
        val episodeIndex = currentSeason.episodes.indexOf(episode)
        val isFirst = episodeIndex == 0
        // With five episodes, position 4 sets isLast and position 0 sets isFirst; -1 sets neither
        // unless the season list is empty, where lastIndex is also -1.
        val isLast = episodeIndex == currentSeason.episodes.lastIndex
        // A -1 position is clamped to 0 only for the stagger index; seasonSwitchTimestamp.value is
        // read here during composition, so a change to it recomposes this row.
        StaggeredEpisodeItem(
            index = if (episodeIndex < 0) 0 else episodeIndex,
            displayedIndex = safeDisplayedIndex,
            seasonSwitchTimestamp = seasonSwitchTimestamp.value,
            reduceMotion = isReducedMotion,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp, vertical = 4.dp)
                .graphicsLayer(FadeGraphicsLayer(listFadeAlpha)),
            content = SeasonEpisodeContent(
                isFirst = isFirst,
                firstEpisodeFocusRequester = firstEpisodeFocusRequester,
                firstSeasonFocusRequester = firstSeasonFocusRequester,
                isLast = isLast,
                scrollToSeriesTop = scrollToSeriesTop,
                series = series,
                episode = episode,
                history = history,
                selectedEpisodeForStreams = selectedEpisodeForStreams,
            ),
        )
    }
}
