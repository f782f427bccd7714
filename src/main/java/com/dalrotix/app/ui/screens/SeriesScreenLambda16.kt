/*
 * Holds the same twenty-five captured values as SeriesScreenLambda14 and SeriesScreenLambda7 and
 * forwards them, plus the composer and Int it is called with, to seriesScreenContent2 instead.
 * Everything is fixed when the object is built, so the LazyListState and callbacks it passes are
 * the ones in scope at that moment.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import com.dalrotix.app.data.api.TmdbGenre
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.model.WatchProgress

internal class SeriesScreenLambda16(
    private val seriesItems: List<SeriesItem>,
    private val genres: List<TmdbGenre>,
    private val recentItems: List<SeriesItem>,
    private val progressById: Map<String, WatchProgress>,
    private val ratingsById: Map<String, ContentRatingInfo>,
    private val onItemFocus: (ContentType, String) -> Unit,
    private val onItemPlay: (String, ContentType) -> Unit,
    private val rows: List<CategoryRow>,
    private val selectedSeriesIds: Set<Int>,
    private val onSelectCategory: (SelectedSeriesCategory) -> Unit,
    private val onGenreSelected: (Int, TmdbGenre) -> Unit,
    private val onSelectSeries: (Int?, SelectedSeriesCategory) -> Unit,
    private val selectedSeries: SeriesItem?,
    private val onBack: () -> Unit,
    private val searchResults: List<SeriesItem>,
    private val onRetry: () -> Unit,
    private val onRefresh: () -> Unit,
    private val onPlay: (SeriesItem) -> Unit,
    private val onSelect: (SeriesItem) -> Unit,
    private val onOpenSearch: () -> Unit,
    private val lazyListState: LazyListState,
    private val changed: Int,
    private val changed1: Int,
    private val changed2: Int,
    private val default: Int,
) : (Composer, Int) -> Unit {
    /**
     * Keep changed, changed1, changed2 and default in this exact order before the composer. All
     * four are Int, so a mix-up still compiles and hands seriesScreenContent2 the wrong values.
     * The same positional risk applies to the three List<SeriesItem> fields and the four () ->
     * Unit callbacks.
     */
    override fun invoke(p1: Composer, p2: Int) = seriesScreenContent2(seriesItems, genres, recentItems, progressById, ratingsById, onItemFocus, onItemPlay, rows, selectedSeriesIds, onSelectCategory, onGenreSelected, onSelectSeries, selectedSeries, onBack, searchResults, onRetry, onRefresh, onPlay, onSelect, onOpenSearch, lazyListState, changed, changed1, changed2, default, p1, p2)
}
