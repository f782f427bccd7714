/*
 * Builds a horizontally scrolling movie row. The outer composable creates the list state, works
 * out D-pad versus compact-phone layout, wraps the row in StremioTvFixedSlotProvider and passes
 * everything to MoviesHorizontalCarouselContent. The content composable watches the scroll
 * position through a derived state and asks for more items near the end. It restores focus through
 * restoreCarouselFocus, then lays out the LazyRow of stremioCarouselItems above the metadata
 * strip. One listState is shared by the slot provider and the LazyRow.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.util.LocalStremioTvSlotConfig
import com.dalrotix.app.util.LocalTvContentFocusRegistry
import com.dalrotix.app.util.LocalTvOverlayActive
import com.dalrotix.app.util.StremioTvFixedSlotProvider
import com.dalrotix.app.util.TvContentFocusRegistry
import com.dalrotix.app.util.rememberStremioTrailingPadding

/**
 * Horizontal movie row of the Home shelves: its own list state and TV slot tracking around
 * [MoviesHorizontalCarouselContent]. [onLoadMore] asks for the next page near the end of the row;
 * [restoreFocusOnMount] puts focus back on the row's active card once its movies arrive.
 */
@Composable
fun MoviesHorizontalCarousel(
    movies: List<MovieItem>,
    favorites: List<FavoriteItem>,
    onPlay: (String, String, ContentType) -> Unit,
    onOpenMovie: (MovieItem) -> Unit,
    onLoadMore: (() -> Unit)? = null,
    onToggleFavoriteMovie: (MovieItem) -> Unit,
    favoriteIds: Set<String>? = null,
    restoreFocusOnMount: Boolean = false,
    onFocusRestored: (() -> Unit)? = null,
) {
    // The slot provider and the LazyRow get this same state, so both see one scroll position.
    val listState = rememberLazyListState()
    val isTvModeState = rememberDpadModeState()
    // Compact only when not in D-pad mode and narrower than 600 dp: a 411 dp phone gives true,
    // D-pad mode gives false at any width. Compact narrows card spacing from 14 dp to 8 dp.
    val isCompactPhone = !isTvModeState.value && LocalConfiguration.current.screenWidthDp < 600
    StremioTvFixedSlotProvider(0f, 16.dp, listState) {
        // Nullable callbacks are wrapped in non-null lambdas so the content can call them
        // directly; a null callback becomes a no-op.
        MoviesHorizontalCarouselContent(
            listState = listState,
            onLoadMore = { onLoadMore?.invoke() },
            restoreFocusOnMount = restoreFocusOnMount,
            movies = movies,
            isOverlayActive = LocalTvOverlayActive.current,
            isTvModeState = isTvModeState,
            contentFocusRegistry = LocalTvContentFocusRegistry.current,
            onFocusRestored = { onFocusRestored?.invoke() },
            trailingEndPadding = rememberStremioTrailingPadding(false),
            isCompactPhone = isCompactPhone,
            favoriteIds = favoriteIds,
            favorites = favorites,
            onPlay = onPlay,
            onOpenMovie = onOpenMovie,
            onToggleFavorite = onToggleFavoriteMovie,
        )
    }
}

/**
 * Takes list state, TV-mode state, overlay flag and focus registry as parameters; only the slot
 * config is read from a composition local here.
 */
@Composable
internal fun MoviesHorizontalCarouselContent(
    listState: LazyListState,
    onLoadMore: () -> Unit,
    restoreFocusOnMount: Boolean,
    movies: List<MovieItem>,
    isOverlayActive: Boolean,
    isTvModeState: MutableState<Boolean>,
    contentFocusRegistry: TvContentFocusRegistry?,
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
    // isTv is read once per composition to key remember and pick padding, while the derived state
    // below reads isTvMode through the delegate and so tracks changes itself.
    val isTv = isTvMode
    // On TV only the focused row may ask for more items.
    val isNearEnd = remember(listState, slotConfig, isTv) {
        derivedStateOf {
            // In TV mode an unfocused row yields false, so it never triggers a load even when
            // scrolled to its end.
            if (isTvMode && !slotConfig.rowTracker.isRowFocused.value) return@derivedStateOf false
            val total = listState.layoutInfo.totalItemsCount
            // With nothing laid out the last index falls back to 0.
            val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            // True when the last visible index is within three of the final one: with 20 items,
            // index 16 or later counts. An empty row never counts.
            total > 0 && lastVisible >= total - 4
        }
    }

    // Keyed on the boolean, so onLoadMore runs once per change to true; staying near the end
    // repeats nothing until the value drops and rises again, such as after new items move the
    // threshold.
    LaunchedEffect(isNearEnd.value) {
        if (isNearEnd.value) onLoadMore()
    }

    // Restarts when the restore flag, emptiness of the list or overlay state changes; new movies
    // that keep the list non-empty do not restart it.
    LaunchedEffect(restoreFocusOnMount, movies.isNotEmpty(), isOverlayActive) {
        restoreCarouselFocus(
            restoreFocusOnMount, movies, isOverlayActive, contentFocusRegistry, slotConfig, onFocusRestored,
            isTvModeState,
        )
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // TV mode adds top and bottom padding; the end padding comes from
        // rememberStremioTrailingPadding.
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
            // A null favoriteIds becomes an empty set. Play forwards the URL with the movie's name
            // as title, always as ContentType.MOVIE, ignoring the third argument.
            stremioCarouselItems(
                movies,
                favoriteIds.orEmpty(),
                favorites,
                { movie, url, _ -> onPlay(url, movie.name, ContentType.MOVIE) },
                onOpenMovie,
                onToggleFavorite,
            )
        }
        // Metadata strip for the active movie below the row.
        TvActiveMovieCarouselMetadataStrip(movies)
    }
}
