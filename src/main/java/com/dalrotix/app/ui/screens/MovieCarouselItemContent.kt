/*
 * Builds one movie carousel entry as a MovieMediaCard marked selected when the item is a favorite;
 * clicking opens the movie and long-clicking toggles its favorite state through the supplied
 * callbacks.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.MovieItem

private class MovieCarouselItemContent(
    private val items: List<MovieItem>,
    private val favoriteIds: Set<String>,
    private val favorites: List<FavoriteItem>,
    private val onOpenMovie: (MovieItem) -> Unit,
    private val onToggleFavorite: (MovieItem) -> Unit
) {
    @Composable
    fun LazyItemScope.itemContent(index: Int) {
        // Index must lie within items, or the list lookup throws.
        val item = items[index]
        // Without known favorite ids, fall back to scanning the favorites list
        val isFavorite = item.isFavorite ||
            if (favoriteIds.isEmpty()) {
                favorites.any { it.contentId == item.id }
            } else {
                item.id in favoriteIds
            }
        // Remembering keyed on callback and item keeps the same lambda across recompositions, so
        // the card is not handed a new instance each time.
        val openAction = remember(onOpenMovie, item) { { onOpenMovie(item) } }
        val toggleFavoriteAction =
            remember(onToggleFavorite, item) { { onToggleFavorite(item) } }

        MovieMediaCard(
            movie = item,
            selected = isFavorite,
            onClick = openAction,
            onLongClick = toggleFavoriteAction,
            isCarousel = true,
            carouselIndex = index
        )
    }
}
