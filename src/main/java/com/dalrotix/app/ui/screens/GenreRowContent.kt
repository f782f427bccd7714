/*
 * Renders one genre's carousel row by looking up that genre's movies and loading flag in the
 * supplied maps and handing them, with favorites, to MovieCategoryCarouselRow. Each row callback
 * is wrapped so it reports this genre's id and name: becoming visible asks for the genre to be
 * loaded, reaching the end asks for the next page, and clicking the title stores a
 * SelectedMovieCategory in the shared state.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

import com.dalrotix.app.data.api.TmdbGenre
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.MovieItem

private class GenreRowContent(
    private val tmdbMoviesByGenre: Map<Int, List<MovieItem>>,
    private val genre: TmdbGenre,
    private val loadingGenres: Map<Int, Boolean>,
    private val favorites: List<FavoriteItem>,
    private val favoriteIds: Set<String>,
    private val onEnsureGenreLoaded: (Int, String) -> Unit,
    private val onLoadMoreGenre: (Int, String) -> Unit,
    private val onOpenMovie: (MovieItem) -> Unit,
    private val onToggleFavorite: (MovieItem) -> Unit,
    private val selectedCategoryState: MutableState<SelectedMovieCategory?>
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        `$composer`: Composer?,
        `$changed`: Int
    ) {
        // A genre with no entry yet shows an empty list instead of failing.
        val movies = tmdbMoviesByGenre[genre.id] ?: emptyList()
        // A missing key and a false value both count as not loading.
        val isLoading = loadingGenres[genre.id] == true
        MovieCategoryCarouselRow(
            genreId = genre.id,
            movies = movies,
            categoryTitle = genre.name,
            isLoading = isLoading,
            favorites = favorites,
            favoriteIds = favoriteIds,
            onCategoryVisible = { onEnsureGenreLoaded(genre.id, genre.name) },
            onLoadNextPage = { onLoadMoreGenre(genre.id, genre.name) },
            onCategoryClick = {
                selectedCategoryState.value = SelectedMovieCategory(genre.id, genre.name)
            },
            onMovieClick = onOpenMovie,
            onToggleFavorite = onToggleFavorite,
        )
    }
}
