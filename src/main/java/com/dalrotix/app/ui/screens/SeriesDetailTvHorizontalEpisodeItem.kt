/*
 * Draws one episode card in a TV episode list and sets up its focus and D-pad handling. The index
 * picks both the episode and a focus requester. The card's callbacks then move focus down to the
 * next episode, or left to the season list or the primary action. Focus and click events also
 * write the episode and its index into shared mutable state owned by the caller.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.SeasonItem
import com.dalrotix.app.data.model.SeriesItem

internal class SeriesDetailTvHorizontalEpisodeItem(
    private val items: List<EpisodeItem>,
    private val firstEpisodeFocusRequester: FocusRequester,
    private val episodeFocusRequesters: MutableMap<Int, FocusRequester>,
    private val series: SeriesItem,
    private val currentSeasonNumber: Int,
    private val history: List<WatchHistoryItem>,
    private val glowAlpha: Float,
    private val focusEpisodeSafely: (Int) -> Unit,
    private val episodes: List<EpisodeItem>,
    private val seasons: List<SeasonItem>,
    private val focusSeasonSafely: (Int) -> Unit,
    private val selectedSeasonIndex: Int,
    private val actionPrimaryTarget: FocusRequester,
    private val focusedEpisode: MutableState<EpisodeItem?>,
    private val lastFocusedEpisodeIndex: MutableState<Int>,
    private val onSelectEpisode: (EpisodeItem) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The index must lie within items, or this lookup throws.
        val episode = items[index]
        // The first episode uses the shared entry requester; the others are created on demand.
        val requester = if (index == 0) firstEpisodeFocusRequester else
            episodeFocusRequesters.getOrPut(index) { FocusRequester() }
        // Keying remember on index and the callback keeps the same lambda across recompositions
        // until either changes; for index 3 it calls focusEpisodeSafely(3).
        val onFocused = remember(index, focusEpisodeSafely) {
            { focusEpisodeSafely(index) }
        }
        TvVerticalColumnEpisodeCard(
            series = series,
            episode = episode,
            seasonNum = currentSeasonNumber,
            history = history,
            glowAlpha = glowAlpha,
            focusRequester = requester,
            onFocused = onFocused,
            onDpadDownFromEpisode = {
                if (index < episodes.lastIndex) {
                    // Returning true marks the key as handled; with 5 episodes, index 4 returns
                    // false so the key falls through.
                    focusEpisodeSafely(index + 1)
                    true
                } else false
            },
            onDpadLeftFromEpisode = {
                if (seasons.isNotEmpty()) {
                    // With seasons present, focus goes back to the selected season; otherwise the
                    // handled flag comes from the primary action's focus request.
                    focusSeasonSafely(selectedSeasonIndex)
                    true
                } else actionPrimaryTarget.requestSeriesDetailFocus()
            },
            onDpadRightFromFocused = {
                focusedEpisode.value = episode
                lastFocusedEpisodeIndex.value = index
                true
            },
            onClick = {
                lastFocusedEpisodeIndex.value = index
                onSelectEpisode(episode)
            }
        )
    }
}
