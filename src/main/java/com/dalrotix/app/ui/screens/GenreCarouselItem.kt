/*
 * Composes one genre row for a lazy list by taking the genre at the given index, wrapping it in
 * the carousel gate and handing the body to GenreCarouselContent. Loading state and the
 * ensure-loaded and load-more callbacks are only passed through.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import com.dalrotix.app.data.api.TmdbGenre
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.util.TvOnDemandVerticalCarouselGate

class GenreCarouselItem(
    private val items: List<TmdbGenre>,
    private val genreBaseIndex: Int,
    private val tmdbMoviesByGenre: Map<String, List<MovieItem>>,
    private val loadingGenres: Map<String, Boolean>,
    private val favorites: List<FavoriteItem>,
    private val favoriteIds: Set<String>,
    private val onEnsureGenreLoaded: (TmdbGenre, Boolean) -> Unit,
    private val onLoadMoreGenre: (TmdbGenre, Boolean) -> Unit,
    private val onOpenMovie: (MovieItem) -> Unit,
    private val onToggleFavorite: (MovieItem) -> Unit,
    private val selectedCategoryDetail: MutableState<SelectedMovieCategory?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must lie within items; an index past the end throws IndexOutOfBoundsException.
        val genre = items[i]
        // genreBaseIndex 10 and i 3 give row 13, and the 252.dp height matches the category rows.
        TvOnDemandVerticalCarouselGate(
            rowIndex = genreBaseIndex + i,
            rowContent = genre.name,
            estimatedRowHeight = 252.dp,
        ) {
            // Every constructor value except items and genreBaseIndex goes on to the content
            // unchanged.
            GenreCarouselContent(
                tmdbMoviesByGenre = tmdbMoviesByGenre,
                genre = genre,
                loadingGenres = loadingGenres,
                favorites = favorites,
                favoriteIds = favoriteIds,
                onEnsureGenreLoaded = onEnsureGenreLoaded,
                onLoadMoreGenre = onLoadMoreGenre,
                onOpenMovie = onOpenMovie,
                onToggleFavorite = onToggleFavorite,
                selectedCategoryDetail = selectedCategoryDetail,
            )
        }
    }
}
