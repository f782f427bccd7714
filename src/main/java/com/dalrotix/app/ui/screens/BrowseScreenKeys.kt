package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.api.TmdbGenre
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.ui.viewmodel.CatalogViewModel

// Targets of the movies, series and search screens' key, span and state lambda classes.

/** Empties a search query state. */
internal fun clearSearchState(state: MutableState<String>) {
    state.value = ""
}

/** Hands a typed query to the catalog's search. */
internal fun updateSearchFromField(model: CatalogViewModel, query: String) {
    model.updateSearchQuery(query)
}

/** Keeps the field's text and the catalog's search on the typed query. */
internal fun onSearchQueryChanged(model: CatalogViewModel, state: MutableState<String>, query: String) {
    state.value = query
    model.updateSearchQuery(query)
}

/** Clears the selected genre. */
@Suppress("UNCHECKED_CAST")
internal fun clearSelectedGenre(state: MutableState<*>) {
    (state as MutableState<Any?>).value = null
}

/** List keys: a row by its title, a chip by its title, a genre by its id, a movie by its id. */
internal fun titleItemKey(index: Int, title: String): Any = "title_$title"
internal fun chipItemKey(index: Int, title: String): Any = "chip_$title"
internal fun genreItemKey(index: Int, genre: TmdbGenre): Any = genre.id
internal fun movieItemKey(movie: MovieItem): Any = movie.id
internal fun movieItemKey(movies: List<MovieItem>, index: Int): Any = movieKey(index, movies[index])
internal fun stableMovieKey(movie: MovieItem): Any = movie.id
internal fun stableKey(movie: MovieItem): Any = movie.id

/** Key of the placeholder card at [index] of a genre row still loading. */
internal fun skeletonKey(genreId: Int, index: Int): Any = "skeleton_${genreId}_$index"

/** Search grid keys, the same the results grid gives its cards. */
internal fun movieResultKey(index: Int, movie: MovieItem): Any = "search_movie_${movie.id}"
internal fun seriesResultKey(index: Int, series: SeriesItem): Any = "search_series_${series.id}"
internal fun liveResultKey(index: Int, channel: LiveChannel): Any = "search_channel_${channel.id}"

/** A section header of the search grid spans the whole line. */
internal fun movieSectionSpan(scope: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(scope.maxLineSpan)
internal fun seriesSectionSpan(scope: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(scope.maxLineSpan)
internal fun liveSectionSpan(scope: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(scope.maxLineSpan)

/** Puts a grid back at its first item. */
internal fun resetGridScroll(state: LazyGridState) = state.requestScrollToItem(0)
internal fun scrollGridToStart(state: LazyGridState) = state.requestScrollToItem(0)
