/*
 * Turns the carousel's movie list into lazy row items and hands each card the favorite data and
 * the play, open and toggle callbacks unchanged.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.MovieItem

/** Lays out one card per movie in the carousel row. */
internal fun androidx.compose.foundation.lazy.LazyListScope.stremioCarouselItems(
    movies: List<MovieItem>,
    favoriteIds: Set<String>,
    favorites: List<FavoriteItem>,
    onPlay: ((MovieItem, String, List<MovieItem>) -> Unit)?,
    onOpenMovie: ((MovieItem) -> Unit)?,
    onToggleFavorite: ((MovieItem) -> Unit)?,
) {
    // Keys come from movieKey, which uses the id or, when the id is blank, the name plus index.
    itemsIndexed(
        items = movies,
        key = stremioCatalogKey,
        contentType = stremioCatalogContentType,
    ) { idx, movie ->
        stremioCatalogItemContent(idx, movie, favoriteIds, favorites, onPlay, onOpenMovie, onToggleFavorite)
    }
}
