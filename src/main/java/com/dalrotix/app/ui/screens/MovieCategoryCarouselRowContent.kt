/*
 * Draws one horizontal movie row. If the list is empty and still loading, it shows seven
 * placeholder cards; if it has movies, it shows the movie cards with a metadata strip below them;
 * if it is empty and not loading, it shows nothing. A derived prefetch flag, read from listState,
 * drives an effect that passes onLoadMore to loadMoreWhenNearEnd. A second effect runs three TV
 * setup helpers in a fixed order. Both row variants share the same listState, so scroll position
 * carries over when placeholders give way to real cards.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.util.LocalStremioTvSlotConfig
import com.dalrotix.app.util.LocalTvContentFocusRegistry
import com.dalrotix.app.util.LocalTvOverlayActive

private class MovieCategoryCarouselRowContent(
    private val listState: LazyListState,
    private val isLoading: Boolean,
    private val onLoadMore: () -> Unit,
    private val movies: List<MovieItem>,
    private val trailingEndPadding: Dp,
    private val itemSpacing: Dp,
    private val isTvMode: MutableState<Boolean>,
    private val genreId: Int,
    private val genreName: String,
    private val favoriteIds: Set<String>,
    private val favorites: List<FavoriteItem>,
    private val onOpenMovie: (MovieItem) -> Unit,
    private val onToggleFavorite: (MovieItem) -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
    val config = LocalStremioTvSlotConfig.current
    val registry = LocalTvContentFocusRegistry.current
    val overlayActive = LocalTvOverlayActive.current
    // True once the last visible item is within 4 of the end of a row of at least 10 items;
    // in TV mode only while this row has focus.
    val prefetch = remember(listState, config, isTvMode.value) {
        derivedStateOf {
            if (isTvMode.value && !config.rowTracker.isRowFocused.value) return@derivedStateOf false
            val total = listState.layoutInfo.totalItemsCount
            // If nothing is visible, the index falls back to 0. With total at least 10, 0 >= total
            // - 4 cannot hold, so the flag stays false. Example: total 20 with last index 16 gives
            // 16 >= 16, which is true; index 15 gives false.
            val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            total >= 10 && lastVisible >= total - 4
        }
    }
    // Restarts whenever the prefetch flag or the loading state changes, so a finished load can
    // trigger another check while the row is still near its end.
    LaunchedEffect(prefetch.value, isLoading) {
        loadMoreWhenNearEnd(prefetch, isLoading, onLoadMore)
    }
    // Keyed only on whether movies is non-empty. It runs on first composition and again when the
    // row switches between empty and filled, not on every list change. The three calls run in
    // sequence in one coroutine.
    LaunchedEffect(movies.isNotEmpty()) {
        setupTvLastVisibleMovieColumn(overlayActive, movies, isTvMode.value)
        trackTvMovieCarouselRowFocus(config, overlayActive)
        registerMovieCarouselRowForDirectionalNav(registry, config)
    }
    when {
        // The empty-and-loading case must be checked first. An empty list that is not loading
        // matches neither branch and draws nothing.
        movies.isEmpty() && isLoading -> {
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                state = listState,
                contentPadding = PaddingValues(
                    start = 16.dp,
                    top = if (isTvMode.value) 10.dp else 0.dp,
                    end = trailingEndPadding,
                    bottom = if (isTvMode.value) 10.dp else 2.dp,
                ),
                horizontalArrangement = Arrangement.spacedBy(itemSpacing),
            ) {
                // Including genreId keeps each placeholder key distinct per genre and index.
                items(7, key = { idx -> "skeleton_m_${genreId}_$idx" }) {
                    skeletonMovieCard(config, isTvMode.value)
                }
            }
        }
        movies.isNotEmpty() -> {
            Column(
                modifier = Modifier.fillMaxWidth(),
            ) {
                LazyRow(
                    modifier = Modifier
                        .fillMaxWidth(),
                    state = listState,
                    contentPadding = PaddingValues(
                        start = 16.dp,
                        top = if (isTvMode.value) 10.dp else 0.dp,
                        end = trailingEndPadding,
                        bottom = if (isTvMode.value) 6.dp else 2.dp,
                    ),
                    horizontalArrangement = Arrangement.spacedBy(itemSpacing),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Adding the index keeps keys unique even when two entries share an id.
                    // Inserting an item earlier in the list therefore changes the keys of the
                    // items after it.
                    items(movies.size, key = { idx -> "${movies[idx].id}_$idx" }) { index ->
                        movieCarouselCard(movies[index], favoriteIds, favorites, onOpenMovie, onToggleFavorite)
                    }
                }
                TvActiveMovieCarouselMetadataStrip(
                    movies,
                    genreName,
                )
            }
        }
    }
}


}
