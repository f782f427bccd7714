/*
 * Composes lazy-list content for series screens: SeriesItemContent draws one series card and picks
 * its highlight from favorite data, while SeriesDetailHeaderItem keeps the detail header's values
 * and renders SeriesDetailHeader inside a given LazyItemScope. User actions leave through the
 * passed callbacks and through the shared selectedEpisodeForStreams state, which a resume click
 * sets.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.SeriesItem
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.data.model.EpisodeItem

@Composable
fun LazyItemScope.SeriesItemContent(
    index: Int,
    items: List<SeriesItem>,
    effectiveFavoriteIds: Set<String>,
    favorites: List<FavoriteItem>,
    onToggleFavorite: ((SeriesItem) -> Unit)?,
    onOpenSeries: (SeriesItem) -> Unit
) {
    val item = items[index]
    // The item's own flag wins; otherwise a non-empty effectiveFavoriteIds decides alone, and
    // favorites are scanned by contentId only when that set is empty, so ids {"a"} with a favorite
    // "b" leaves item "b" unhighlighted.
    val isFavorite = item.isFavorite || if (effectiveFavoriteIds.isNotEmpty()) {
        effectiveFavoriteIds.contains(item.id)
    } else favorites.any { it.contentId == item.id }
    SeriesMediaCard(
        series = item,
        highlighted = isFavorite,
        onClick = { onOpenSeries(item) },
        onMoreClick = onToggleFavorite?.let { cb -> { cb(item) } },
        rowIndex = index
    )
}

/**
 * Контент хэдера детали сериала (элемент LazyItemScope).
 */
internal class SeriesDetailHeaderItem(
    private val series: SeriesItem,
    private val resumeEpisode: EpisodeItem?,
    private val resumePlaybackPosition: Long,
    private val resumeDuration: Long,
    private val isResumePartial: Boolean,
    private val onBack: () -> Unit,
    private val resumeButtonFocusRequester: FocusRequester,
    private val seriesBackFocusRequester: FocusRequester,
    private val firstSeasonFocusRequester: FocusRequester,
    private val firstEpisodeFocusRequester: FocusRequester,
    private val scrollToSeriesTop: () -> Unit,
    private val selectedEpisodeForStreams: MutableState<EpisodeItem?>
) {
    /**
     * The resume click only writes resumeEpisode into selectedEpisodeForStreams and does nothing
     * when it is null.
     */
    @Composable
    fun invoke(scope: LazyItemScope) {
        with(scope) {
            // A series with no seasons gets the first-episode requester as its first-season focus
            // target.
            SeriesDetailHeader(
                series = series,
                resumeEpisode = resumeEpisode,
                resumePlaybackPosition = resumePlaybackPosition,
                resumeDuration = resumeDuration,
                isResumePartial = isResumePartial,
                onResumeClick = { resumeEpisode?.let { selectedEpisodeForStreams.value = it } },
                onBack = onBack,
                resumeButtonFocusRequester = resumeButtonFocusRequester,
                seriesBackFocusRequester = seriesBackFocusRequester,
                firstSeasonFocusRequester = if (series.seasons.isNotEmpty()) firstSeasonFocusRequester else firstEpisodeFocusRequester,
                scrollToSeriesTop = scrollToSeriesTop
            )
        }
    }
}
