/*
 * LazyListScope builder that forwards the nullable movies list, favorite ids, visible movies and
 * the open and toggle-favorite callbacks to addMovieItems, together with the scope it receives.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope

import com.dalrotix.app.data.model.MovieItem

class MovieCategoryCarouselRowLambda2(private val movies: List<MovieItem>?, private val favoriteIds: Set<String>, private val visibleMovies: List<MovieItem>, private val onOpenMovie: (MovieItem) -> Unit, private val onToggleFavorite: (MovieItem) -> Unit) : Function1<LazyListScope, Unit> {
    override operator fun invoke(scope: LazyListScope) {
        return com.dalrotix.app.ui.screens.addMovieItems(movies, favoriteIds, visibleMovies, onOpenMovie, onToggleFavorite, scope)
    }
}
