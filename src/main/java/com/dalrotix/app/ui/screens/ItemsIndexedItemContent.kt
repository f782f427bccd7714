package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.MovieItem

/**
 * Composed card slot for one carousel movie. A movie counts as favorite when it is flagged
 * itself, or else when it is in [favoriteIds] or, if that set is empty, in [favorites].
 */
@Composable
internal fun LazyItemScope.stremioCatalogItemContent(
    index: Int,
    movie: MovieItem,
    favoriteIds: Set<String>,
    favorites: List<FavoriteItem>,
    onPlay: ((MovieItem, String, List<MovieItem>) -> Unit)?,
    onOpenMovie: ((MovieItem) -> Unit)?,
    onToggleFavorite: ((MovieItem) -> Unit)?,
) {
    // A non-empty favoriteIds fully overrides favorites. With favoriteIds {"a"}, movie "b" listed
    // in favorites is not marked. The list is scanned only when the set is empty.
    val isFav =
        movie.isFavorite ||
            if (favoriteIds.isNotEmpty()) {
                movie.id in favoriteIds
            } else {
                favorites.any { it.contentId == movie.id }
            }
    // A click opens the details when the row can, else plays the movie; a long press toggles the
    // favorite.
    MovieMediaCard(
        movie = movie,
        selected = isFav,
        onClick = {
            if (onOpenMovie != null) onOpenMovie(movie) else onPlay?.invoke(movie, movie.streamUrl, listOf(movie))
        },
        onLongClick = { onToggleFavorite?.invoke(movie) },
        isCarousel = true,
        carouselIndex = index,
    )
}
