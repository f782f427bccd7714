/*
 * Two category grid screens, one for movies and one for series, that share the same wiring and
 * hand all drawing to content composables. Each one watches the grid's scroll position through a
 * derived near-end flag and asks the caller for another page when that flag is set and nothing is
 * loading. In D-pad mode an effect moves the first focus to the grid or to the back button. A
 * spotlight item reported by children through a composition local is held in state, and the focus
 * requesters created here are passed down so the content can attach them.
 */
package com.dalrotix.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester

import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.ui.components.LocalTvSpotlightFocusCallback
import com.dalrotix.app.ui.components.TvHeroSpotlightItem
import com.dalrotix.app.util.LocalStremioTvSlotConfig
import com.dalrotix.app.util.LocalTvContentFocusRegistry
import com.dalrotix.app.util.StremioTvSlotConfig
import com.dalrotix.app.util.TvUiUtils

import kotlinx.coroutines.yield

/**
 * Movie grid screen; system back and the content's back button both go to onBack, and page loading
 * only happens if onLoadMore is given.
 */
@Composable
fun MovieCategoryDetailScreen(
    categoryId: Int?,
    title: String,
    movies: List<MovieItem>,
    isLoading: Boolean,
    favorites: List<FavoriteItem>,
    favoriteIds: Set<String> = emptySet(),
    onLoadMore: (() -> Unit)? = null,
    onSearchClick: (() -> Unit)? = null,
    onMovieClick: (MovieItem) -> Unit,
    onToggleFavorite: (MovieItem) -> Unit,
    onBack: () -> Unit
) {
    BackHandler(onBack = onBack)

    val gridState = rememberLazyGridState()
    // True once the grid has at least 12 items and the last visible index is within the final six,
    // for example total 30 with last visible index 24 gives 24 >= 24. Lists under 12 items,
    // including an empty one, never trigger a load.
    val isNearEnd by remember {
        derivedStateOf {
            val total = gridState.layoutInfo.totalItemsCount
            val lastVisible = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            total >= 12 && lastVisible >= total - 6
        }
    }

    // movies.size is a key so that after a page is appended the check runs again and loads more if
    // the end is still on screen.
    LaunchedEffect(isNearEnd, isLoading, movies.size) {
        if (isNearEnd && !isLoading) onLoadMore?.invoke()
    }

    val isDpad by TvUiUtils.isDpadModeActive()
    val heroItem = remember(movies) { movies.firstOrNull()?.let { TvHeroSpotlightItem.fromMovie(it) } }
    var activeHeroItem by remember { mutableStateOf<TvHeroSpotlightItem?>(null) }
    // Read during composition so a spotlight change recomposes this screen.
    activeHeroItem
    // Children call this through the composition local below, and it writes the spotlight state
    // read above.
    val onSpotlightFocused: (TvHeroSpotlightItem) -> Unit = { item -> activeHeroItem = item }

    // These three requesters are remembered so they outlive recomposition and the content can
    // attach them to the back button, search button and first card.
    val backButtonFocusRequester    = remember { FocusRequester() }
    val secondFocusRequester        = remember { FocusRequester() }
    val firstGridCardFocusRequester = remember { FocusRequester() }

    // Keyed on emptiness rather than the list itself, so appending pages does not pull focus back
    // to the first card.
    LaunchedEffect(title, isDpad, movies.isNotEmpty()) {
        if (!isDpad) return@LaunchedEffect
        // Suspends once so the focus request runs after other pending work on the dispatcher
        // rather than right when the effect starts.
        yield()
        // Focus the first grid card, or the back button when the grid is empty.
        val target = if (movies.isNotEmpty()) firstGridCardFocusRequester else backButtonFocusRequester
        // requestFocus throws if its requester is not attached to any node yet. The back button is
        // then tried, and a second failure is ignored.
        try {
            target.requestFocus()
        } catch (_: Throwable) {
            try {
                backButtonFocusRequester.requestFocus()
            } catch (_: Throwable) {}
        }
    }

    // Gives the subtree the spotlight callback, a null content focus registry and a slot config
    // built with false.
    CompositionLocalProvider(
        LocalTvSpotlightFocusCallback provides onSpotlightFocused,
        LocalTvContentFocusRegistry provides null,
        LocalStremioTvSlotConfig provides StremioTvSlotConfig(false)
    ) {
        MovieCategoryDetailScreenContent(
            movies = movies,
            isLoading = isLoading,
            gridState = gridState,
            onOpenSearch = { onSearchClick?.invoke() },
            firstGridCardRequester = firstGridCardFocusRequester,
            searchButtonRequester = secondFocusRequester,
            backButtonRequester = backButtonFocusRequester,
            onBack = onBack,
            categoryTitle = title,
            favoriteIds = favoriteIds,
            favorites = favorites,
            onOpenMovie = onMovieClick,
            onToggleFavorite = onToggleFavorite
        )
    }
}

/**
 * Series version of the same screen, except that favorites and onToggleFavorite are optional here.
 */
@Composable
fun SeriesCategoryDetailScreen(
    categoryId: Int?,
    title: String,
    series: List<SeriesItem>,
    isLoading: Boolean,
    favorites: List<FavoriteItem> = emptyList(),
    favoriteIds: Set<String> = emptySet(),
    onLoadMore: (() -> Unit)? = null,
    onSearchClick: (() -> Unit)? = null,
    onSeriesClick: (SeriesItem) -> Unit,
    onToggleFavorite: ((SeriesItem) -> Unit)? = null,
    onBack: () -> Unit
) {
    BackHandler(onBack = onBack)

    val gridState = rememberLazyGridState()
    // Same threshold as the movie screen: at least 12 items, with the last visible index at total
    // minus six or later.
    val isNearEnd by remember {
        derivedStateOf {
            val total = gridState.layoutInfo.totalItemsCount
            val lastVisible = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            total >= 12 && lastVisible >= total - 6
        }
    }

    // Keyed on series.size so loading continues while the end stays visible. Skipped while
    // isLoading is true.
    LaunchedEffect(isNearEnd, isLoading, series.size) {
        if (isNearEnd && !isLoading) onLoadMore?.invoke()
    }

    val isDpad by TvUiUtils.isDpadModeActive()
    val heroItem = remember(series) { series.firstOrNull()?.let { TvHeroSpotlightItem.fromSeries(it) } }
    var activeHeroItem by remember { mutableStateOf<TvHeroSpotlightItem?>(null) }
    // Read during composition so a spotlight change recomposes this screen.
    activeHeroItem
    // Replaces the held spotlight item each time a child reports focus, and the screen recomposes
    // from that.
    val onSpotlightFocused: (TvHeroSpotlightItem) -> Unit = { item -> activeHeroItem = item }

    val backButtonFocusRequester    = remember { FocusRequester() }
    val secondFocusRequester        = remember { FocusRequester() }
    val firstGridCardFocusRequester = remember { FocusRequester() }

    // Runs again when the title, D-pad mode or the list's emptiness changes, and returns at once
    // when not in D-pad mode.
    LaunchedEffect(title, isDpad, series.isNotEmpty()) {
        if (!isDpad) return@LaunchedEffect
        yield()
        // Focus the first grid card, or the back button when the grid is empty.
        val target = if (series.isNotEmpty()) firstGridCardFocusRequester else backButtonFocusRequester
        try {
            target.requestFocus()
        } catch (_: Throwable) {
            try {
                backButtonFocusRequester.requestFocus()
            } catch (_: Throwable) {}
        }
    }

    CompositionLocalProvider(
        LocalTvSpotlightFocusCallback provides onSpotlightFocused,
        LocalTvContentFocusRegistry provides null,
        LocalStremioTvSlotConfig provides StremioTvSlotConfig(false)
    ) {
        SeriesCategoryDetailContent(
            seriesList = series,
            isLoading = isLoading,
            gridState = gridState,
            onOpenSearch = { onSearchClick?.invoke() },
            firstGridCardRequester = firstGridCardFocusRequester,
            searchButtonRequester = secondFocusRequester,
            backButtonRequester = backButtonFocusRequester,
            onBack = onBack,
            categoryTitle = title,
            favoriteIds = favoriteIds,
            favorites = favorites,
            onToggleFavorite = { item -> onToggleFavorite?.invoke(item) },
            onOpenSeries = onSeriesClick
        )
    }
}
