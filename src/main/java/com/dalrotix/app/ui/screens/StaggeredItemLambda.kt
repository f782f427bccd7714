/*
 * Renders one row of episode chunks in a lazy list. It looks up the chunk's position in chunked
 * and uses that position to stagger a StaggeredEpisodeItem faded by the shared alpha. The chunk,
 * its position and the focus requesters go to ChunkedEpisodeContent. items supplies the row by
 * list index, while chunked is the reference list the position is measured against.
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
import com.dalrotix.app.data.model.SeriesItem

class StaggeredItemLambda(
    private val items: List<List<EpisodeItem>>,
    private val chunked: List<List<EpisodeItem>>,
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
        // index must lie within items, or the lookup throws.
        val episodeChunk = items[index]
        // The content gets the raw index; only the stagger animation index is clamped.
        val seasonIndex = chunked.indexOf(episodeChunk)
        // The third chunk in chunked gives 2 for both values; a missing chunk gives seasonIndex -1
        // but stagger index 0.
        val safeEpisodeIndex = if (seasonIndex >= 0) seasonIndex else 0
        // seasonSwitchTimestamp.value is read during composition, so updating it recomposes the
        // row; reduced motion and the displayed index pass straight through.
        StaggeredEpisodeItem(
            index = safeEpisodeIndex,
            displayedIndex = safeDisplayedIndex,
            seasonSwitchTimestamp = seasonSwitchTimestamp.value,
            reduceMotion = isReducedMotion,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp, vertical = 4.dp)
                .graphicsLayer(FadeGraphicsLayer(listFadeAlpha)),
            content = ChunkedEpisodeContent(
                episodes = episodeChunk,
                seasonIndex = seasonIndex,
                chunked = chunked,
                firstEpisodeFocusRequester = firstEpisodeFocusRequester,
                firstSeasonFocusRequester = firstSeasonFocusRequester,
                scrollToSeriesTop = scrollToSeriesTop,
                series = series,
                history = history,
                selectedEpisodeForStreams = selectedEpisodeForStreams,
            ),
        )
    }
}
