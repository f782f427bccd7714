/*
 * Renders one genre row of a lazy list. It looks up the genre at the item index and wraps the row
 * in the TV vertical carousel gate under a shifted row index. It then passes every shared map,
 * set, favourites list and callback unchanged to SeriesGenreRow.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.dalrotix.app.data.api.TmdbGenre
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.util.TvOnDemandVerticalCarouselGate

/**
 * Holds the state and callbacks shared by all genre rows, so one instance serves every index of
 * the list.
 */
class GenreItemContent(
    private val items: List<TmdbGenre>,
    private val genreBaseIndex: Int,
    private val tmdbSeriesByGenre: Map<Int, List<SeriesItem>>,
    private val loadingGenres: Map<Int, Boolean>,
    private val favorites: List<SeriesItem>,
    private val favoriteIds: Set<Int>,
    private val onEnsureGenreLoaded: (Int, Int) -> Unit,
    private val onLoadMoreGenre: (Int, Int) -> Unit,
    private val onOpenSeriesItem: (SeriesItem) -> Unit,
    private val onToggleFavoriteSeries: (SeriesItem) -> Unit,
    private val selectedCategoryDetail: MutableState<SelectedSeriesCategory?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Throws if index is outside items, so the caller must pass indices below items.size.
        val genre = items[index]
        // The gate row index is offset by genreBaseIndex: with a base of 3, the genre at index 2
        // gets row index 5.
        TvOnDemandVerticalCarouselGate(
            index = genreBaseIndex + index,
            rowTitle = genre.name,
            minHeight = 252.dp,
        ) {
            SeriesGenreRow(
                tmdbSeriesByGenre = tmdbSeriesByGenre,
                genre = genre,
                loadingGenres = loadingGenres,
                favorites = favorites,
                favoriteIds = favoriteIds,
                onEnsureGenreLoaded = onEnsureGenreLoaded,
                onLoadMoreGenre = onLoadMoreGenre,
                onOpenSeriesItem = onOpenSeriesItem,
                onToggleFavoriteSeries = onToggleFavoriteSeries,
                selectedCategoryDetail = selectedCategoryDetail,
            )
        }
    }
}
