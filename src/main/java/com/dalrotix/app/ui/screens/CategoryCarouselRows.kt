/*
 * Renders one genre as a titled horizontal carousel, in a movie form and a series form that share
 * the same structure. Each asks its caller to load the row through onEnsureLoaded from an effect
 * keyed on the row id and input mode, waiting first in D-pad mode. The layout is a header with a
 * see-all action, a spacer, and the item track. The track is drawn by the matching row-content
 * function inside StremioTvFixedSlotProvider, and both receive the same list state.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.util.StremioTvFixedSlotProvider
import com.dalrotix.app.util.TvUiUtils
import com.dalrotix.app.util.rememberStremioTrailingPadding
import kotlinx.coroutines.delay

/**
 * Movie row: favorites must be passed, and a long press on a card calls onToggleFavorite.
 */
@Composable
fun MovieCategoryCarouselRow(
    id: Int,
    genreName: String,
    movies: List<MovieItem>,
    showFavoriteIndicator: Boolean,
    favorites: List<FavoriteItem>,
    watchingIds: Set<String> = emptySet(),
    onEnsureLoaded: () -> Unit,
    onTitleClick: (() -> Unit)? = null,
    onSeeAll: () -> Unit,
    onOpenMovie: (MovieItem) -> Unit,
    onToggleFavorite: (MovieItem) -> Unit,
    modifier: Modifier = Modifier
) {
    val isTv by TvUiUtils.isDpadModeActive()
    // The effect restarts when id or isTv changes, so entering or leaving D-pad mode reruns the
    // wait and calls onEnsureLoaded again; the caller must tolerate repeated calls.
    LaunchedEffect(id, isTv) {
        // On D-pad, wait briefly so fast scrolling does not load every row it passes.
        if (isTv) {
            // The wait is 220 ms while a key repeats and 120 ms otherwise. If the row leaves
            // composition during the wait, the effect is cancelled and onEnsureLoaded never runs.
            delay(if (TvUiUtils.isRapidKeyRepeatActive()) 220L else 120L)
        }
        onEnsureLoaded()
    }
    // Remembered per row instance and passed to both the fixed-slot provider and the row content,
    // so they track the same scroll position.
    val listState = rememberLazyListState()
    val contentPadding = rememberStremioTrailingPadding(false)
    // Touch screens narrower than 600 dp (e.g. 400 dp) get 8 dp between cards; D-pad mode or wider
    // screens get 14 dp.
    val trackSpacing = if (!isTv && LocalConfiguration.current.screenWidthDp < 600) 8.dp else 14.dp

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        CategoryCarouselHeader(title = genreName, onSeeAll = onSeeAll)
        Spacer(Modifier.height(if (isTv) 6.dp else 3.dp))

        StremioTvFixedSlotProvider(0.dp, 16.dp, listState) {
            movieCategoryCarouselRowContent(
                listState = listState,
                showFavoriteIndicator = showFavoriteIndicator,
                onTitleClick = onTitleClick,
                items = movies,
                contentPadding = contentPadding,
                trackSpacing = trackSpacing,
                isTv = isTv,
                id = id,
                title = genreName,
                watchingIds = watchingIds,
                favorites = favorites,
                onItemClick = onOpenMovie,
                onLongPress = onToggleFavorite,
            )
        }
    }
}

/**
 * Series row: favorites default to empty, and onToggleFavorite may be null; it is passed on as the
 * long-press action.
 */
@Composable
fun SeriesCategoryCarouselRow(
    id: Int,
    genreName: String,
    seriesList: List<SeriesItem>,
    showFavoriteIndicator: Boolean,
    favorites: List<FavoriteItem> = emptyList(),
    watchingIds: Set<String> = emptySet(),
    onEnsureLoaded: () -> Unit,
    onTitleClick: (() -> Unit)? = null,
    onSeeAll: () -> Unit,
    onOpenSeries: (SeriesItem) -> Unit,
    onToggleFavorite: ((SeriesItem) -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    val isTv by TvUiUtils.isDpadModeActive()
    // Same keyed, delayed load request as the movie row: a key change reruns it, and cancellation
    // during the wait skips it.
    LaunchedEffect(id, isTv) {
        // On D-pad, wait briefly so fast scrolling does not load every row it passes.
        if (isTv) {
            delay(if (TvUiUtils.isRapidKeyRepeatActive()) 220L else 120L)
        }
        onEnsureLoaded()
    }
    val listState = rememberLazyListState()
    val contentPadding = rememberStremioTrailingPadding(false)
    // Same spacing rule as the movie row: 8 dp only on narrow touch screens.
    val trackSpacing = if (!isTv && LocalConfiguration.current.screenWidthDp < 600) 8.dp else 14.dp

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        CategoryCarouselHeader(title = genreName, onSeeAll = onSeeAll)
        Spacer(Modifier.height(if (isTv) 6.dp else 3.dp))

        // The provider and the track share listState, just as in the movie row.
        StremioTvFixedSlotProvider(0.dp, 16.dp, listState) {
            seriesCategoryCarouselRowContent(
                listState = listState,
                showFavoriteIndicator = showFavoriteIndicator,
                onTitleClick = onTitleClick,
                items = seriesList,
                contentPadding = contentPadding,
                trackSpacing = trackSpacing,
                isTv = isTv,
                id = id,
                title = genreName,
                watchingIds = watchingIds,
                favorites = favorites,
                onLongPress = onToggleFavorite,
                onItemClick = onOpenSeries,
            )
        }
    }
}
