package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.MovieItem

// Grid cell for the movie category grid; the first card receives the grid's focus requester.
internal fun movieGridItemContent(
    movies: List<MovieItem>,
    favoriteIds: Set<String>,
    favorites: List<FavoriteItem>,
    onOpenMovie: (MovieItem) -> Unit,
    onToggleFavorite: (MovieItem) -> Unit,
    firstGridCardRequester: FocusRequester
): @Composable LazyGridItemScope.(Int) -> Unit = { index ->
    val item = movies[index]
    val isFavorite = item.isFavorite || if (favoriteIds.isNotEmpty()) item.id in favoriteIds else favorites.any { it.contentId == item.id }
    val onOpen = remember(onOpenMovie, item) { { onOpenMovie(item) } }
    val onToggle = remember(onToggleFavorite, item) { { onToggleFavorite(item) } }
    MovieMediaCard(
        movie = item,
        selected = isFavorite,
        onClick = onOpen,
        onLongClick = onToggle,
        modifier = if (index == 0) Modifier.focusRequester(firstGridCardRequester) else Modifier
    )
}
