package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.util.LocalStremioTvSlotConfig
import com.dalrotix.app.util.TvContentFocusRegistry

/**
 * Shows movies in a horizontal row, asks for more items as scrolling nears the end, and on TV can
 * restore focus once after mount.
 */
@Composable
internal fun MoviesHorizontalCarouselContent(
    listState: LazyListState,
    onLoadMore: () -> Unit,
    restoreFocusOnMount: Boolean,
    movies: List<MovieItem>,
    isOverlayActive: Boolean,
    isTvModeState: MutableState<Boolean>,
    contentFocusRegistry: TvContentFocusRegistry,
    onFocusRestored: () -> Unit,
    trailingEndPadding: Dp,
    isCompactPhone: Boolean,
    favoriteIds: Set<String>?,
    favorites: List<FavoriteItem>,
    onPlay: (String, String, ContentType) -> Unit,
    onOpenMovie: (MovieItem) -> Unit,
    onToggleFavorite: (MovieItem) -> Unit,
) {
    val slotConfig = LocalStremioTvSlotConfig.current
    val isTvMode by isTvModeState
    val isTv = isTvMode
    // On TV only the focused row may ask for more items.
    val isNearEnd = remember(listState, slotConfig, isTv) {
        derivedStateOf {
            if (isTvMode && !slotConfig.rowTracker.isRowFocused.value) return@derivedStateOf false
            val total = listState.layoutInfo.totalItemsCount
            val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            // Near the end means the last visible index is within four of the total. For example,
            // 20 items with index 16 visible gives 16 >= 16. An empty list is never near the end.
            // A list of four or fewer items counts as near the end even before anything is laid
            // out.
            total > 0 && lastVisible >= total - 4
        }
    }

    // Keyed on the boolean, so onLoadMore runs once per false-to-true change rather than on every
    // scroll frame.
    LaunchedEffect(isNearEnd.value) {
        if (isNearEnd.value) onLoadMore()
    }

    // Keyed on emptiness rather than the list itself, so appending a page does not restore focus
    // again. TV mode is read when the effect runs, not used as a key.
    LaunchedEffect(restoreFocusOnMount, movies.isNotEmpty(), isOverlayActive) {
        if (!restoreFocusOnMount || movies.isEmpty() || isOverlayActive || !isTvMode) return@LaunchedEffect
        // Waits one frame so the newly composed items exist before focus is requested.
        withFrameNanos { }
        contentFocusRegistry.requestFocus(slotConfig)
        onFocusRestored()
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(
                start = 16.dp,
                top = if (isTv) 10.dp else 0.dp,
                end = trailingEndPadding,
                bottom = if (isTv) 6.dp else 2.dp,
            ),
            horizontalArrangement = Arrangement.spacedBy(if (isCompactPhone) 8.dp else 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            itemsIndexed(
                movies,
                key = { index, movie -> "${movie.id}_$index" },
            ) { _, movie ->
                MoviesHorizontalCarouselItem(movie, favoriteIds, favorites, onPlay, onOpenMovie, onToggleFavorite)
            }
        }
        // Metadata strip for the active movie below the row.
        TvActiveMovieCarouselMetadataStrip(movies)
    }
}
