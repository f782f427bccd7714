/*
 * Renders one genre's carousel row by looking up that genre's series list and loading flag by its
 * id, then handing them with the favorites to SeriesCategoryCarouselRow. The row's load, load-more
 * and select callbacks are small action objects that carry the genre's id and name, and selecting
 * writes into the shared selectedCategoryDetail state.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.dalrotix.app.data.api.TmdbGenre
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.SeriesItem

internal class GenreCarouselContent(
    private val tmdbSeriesByGenre: Map<Int, List<SeriesItem>>,
    private val genre: TmdbGenre,
    private val loadingGenres: Map<Int, Boolean>,
    private val favorites: List<FavoriteItem>,
    private val favoriteIds: Set<String>,
    private val onEnsureGenreLoaded: (Int, String) -> Unit,
    private val onLoadMoreGenre: (Int, String) -> Unit,
    private val onOpenSeriesItem: (SeriesItem) -> Unit,
    private val onToggleFavoriteSeries: (SeriesItem) -> Unit,
    private val selectedCategoryDetail: MutableState<SelectedSeriesCategory?>
) {
    @Composable
    operator fun invoke() {
        SeriesCategoryCarouselRow(
            id = genre.id,
            title = genre.name,
            items = tmdbSeriesByGenre[genre.id] ?: emptyList(),
            isLoading = loadingGenres[genre.id] == true,
            favorites = favorites,
            favoriteIds = favoriteIds,
            onLoadMore = remember<() -> Unit>(onEnsureGenreLoaded, genre) { GenreLoadAction(onEnsureGenreLoaded, genre) },
            onRowNearEnd = remember<() -> Unit>(onLoadMoreGenre, genre) { GenreLoadMoreAction(onLoadMoreGenre, genre) },
            onSelectCategory = remember<() -> Unit>(genre) { GenreSelectAction(genre, selectedCategoryDetail) },
            onOpenItem = onOpenSeriesItem,
            onToggleFavorite = onToggleFavoriteSeries
        )
    }
}
