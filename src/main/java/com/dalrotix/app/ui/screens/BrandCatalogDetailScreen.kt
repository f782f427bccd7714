/*
 * Renders a brand or entity catalog page with a hero backdrop, filter chips and a grid of movies
 * and series, with paging and TV focus handling. The movie and series lists feed two derived
 * values: a short list of hero backdrop URLs, and the grid entries filtered by the selected chip.
 * The grid's scroll position drives a load-more flag that calls the paging callbacks for whichever
 * content types the filter shows. The focus requesters and shared state created here are passed to
 * BrandCatalogDetailScreenContent, which draws the page.
 */
package com.dalrotix.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

import com.dalrotix.app.data.model.CategoryCarouselItem
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.repository.CatalogEntityOption
import com.dalrotix.app.data.repository.CatalogGroup
import com.dalrotix.app.util.StremioTvSlotConfig
import com.dalrotix.app.util.TvUiUtils
import com.dalrotix.app.util.LocalStremioTvSlotConfig
import com.dalrotix.app.util.LocalTvContentFocusRegistry
import com.dalrotix.app.util.rememberStremioTrailingPadding

import kotlinx.coroutines.yield

@Composable
fun BrandCatalogDetailScreen(
    group: CatalogGroup,
    entity: CatalogEntityOption,
    filter: String = "all",
    moviesState: CategoryCarouselItem?,
    seriesState: CategoryCarouselItem?,
    isLoadingMovies: Boolean,
    isLoadingSeries: Boolean,
    favorites: List<FavoriteItem>,
    favoriteIds: Set<String> = emptySet(),
    onLoadMoreMovies: (() -> Unit)? = null,
    onLoadMoreSeries: (() -> Unit)? = null,
    onOpenSearch: (() -> Unit)? = null,
    onOpenMovie: (MovieItem) -> Unit,
    onOpenSeries: (SeriesItem) -> Unit,
    onToggleFavoriteMovie: (MovieItem) -> Unit,
    onToggleFavoriteSeries: ((SeriesItem) -> Unit)? = null,
    onBack: () -> Unit
) {
    BackHandler(onBack = onBack)

    // Resets whenever the entity id, group or incoming filter changes; any value other than
    // "movie" or "series" becomes "all".
    val selectedFilter = remember(entity.id, group, filter) {
        mutableStateOf(if (filter == "movie" || filter == "series") filter else "all")
    }

    val movies = moviesState?.movies ?: emptyList()
    val series = seriesState?.series ?: emptyList()
    // Interleaves movie and series backdrops by index, trimming them and skipping blanks; the
    // linked set drops duplicates and keeps order. The size check runs after both adds, so up to
    // six URLs can be kept. Example: movie backdrops A, B and series backdrops A, C give [A, B,
    // C].
    val backdrops = remember(movies, series) {
        val urls = linkedSetOf<String>()
        val maxCount = maxOf(movies.size, series.size)
        for (i in 0 until maxCount) {
            movies.getOrNull(i)?.backdropUrl?.trim()?.takeIf { it.isNotBlank() }?.let { urls.add(it) }
            series.getOrNull(i)?.backdropUrl?.trim()?.takeIf { it.isNotBlank() }?.let { urls.add(it) }
            if (urls.size >= 5) break
        }
        urls.toList()
    }
    // The content screen receives this as backdropAttemptIndex and may advance it; an index past
    // the end of the list gives an empty hero backdrop.
    val selectedIndex = remember(entity.id, group) { mutableIntStateOf(0) }
    val heroBackdrop = backdrops.getOrNull(selectedIndex.intValue) ?: ""

    // Under "all", movies come first and series follow.
    val gridItems = remember(selectedFilter.value, movies, series) {
        val list = mutableListOf<BrandGridItem>()
        if (selectedFilter.value == "all" || selectedFilter.value == "movie") {
            movies.forEach { list.add(BrandGridItem.MovieEntry(it)) }
        }
        if (selectedFilter.value == "all" || selectedFilter.value == "series") {
            series.forEach { list.add(BrandGridItem.SeriesEntry(it)) }
        }
        list
    }

    val gridState = rememberLazyGridState()
    // derivedStateOf wraps the check so that scrolling only triggers work when the boolean flips.
    // Example: with 20 items, reaching last visible index 14 (20 - 6) sets it true; lists under 12
    // items never page.
    val shouldLoadMore = remember {
        derivedStateOf {
            val layoutInfo = gridState.layoutInfo
            val totalItemsNumber = layoutInfo.totalItemsCount
            val lastVisibleItemIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            totalItemsNumber >= 12 && lastVisibleItemIndex >= (totalItemsNumber - 6)
        }
    }

    // Keying on the loading flags and item count reruns this after each page arrives, so paging
    // continues while the user stays near the end. Each type is requested only when the filter
    // includes it and it is not already loading.
    LaunchedEffect(shouldLoadMore.value, isLoadingMovies, isLoadingSeries, selectedFilter.value, gridItems.size) {
        if (shouldLoadMore.value) {
            if ((selectedFilter.value == "all" || selectedFilter.value == "movie") && !isLoadingMovies) onLoadMoreMovies?.invoke()
            if ((selectedFilter.value == "all" || selectedFilter.value == "series") && !isLoadingSeries) onLoadMoreSeries?.invoke()
        }
    }

    val isTvModeState = rememberDpadModeState()
    val isTv by isTvModeState
    val stremioGridBottom = rememberStremioTrailingPadding(true)
    val backgroundColor = MaterialTheme.colorScheme.background
    // The hero is 300 dp in TV mode and 260 dp otherwise.
    val heroHeight = if (isTv) 300.dp else 260.dp

    val backButtonRequester = remember { FocusRequester() }
    // Passed to the content screen as the search button's requester.
    val contentRequester = remember { FocusRequester() }
    val allRequester = remember { FocusRequester() }
    val movieRequester = remember { FocusRequester() }
    val seriesRequester = remember { FocusRequester() }
    val gridRequester = remember { FocusRequester() }
    // Initial TV focus targets the chip of the current filter.
    val activeFilterRequester = when (selectedFilter.value) {
        "movie" -> movieRequester
        "series" -> seriesRequester
        else -> allRequester
    }

    // Runs only in TV mode, and again when the entity, group or mode changes. yield() lets the
    // requesters attach in composition before focus is requested; requestFocus throws if its
    // requester is not attached.
    LaunchedEffect(entity.id, group, isTv) {
        if (!isTv) return@LaunchedEffect
        yield()
        // Fall back to the back button when the active filter chip cannot take focus
        try {
            activeFilterRequester.requestFocus()
        } catch (e: Throwable) {
            try {
                backButtonRequester.requestFocus()
            } catch (e1: Throwable) {
            }
        }
    }

    // Supplies a null focus registry and a slot config built with false to everything inside the
    // content.
    CompositionLocalProvider(
        LocalTvContentFocusRegistry provides null,
        LocalStremioTvSlotConfig provides StremioTvSlotConfig(false)
    ) {
        // isLoadingAny reports only the loading state of the types the selected filter shows.
        BrandCatalogDetailScreenContent(
            bgColor = backgroundColor,
            trailingBottomPadding = stremioGridBottom,
            gridState = gridState,
            gridItems = gridItems,
            isLoadingAny = when (selectedFilter.value) { "movie" -> isLoadingMovies; "series" -> isLoadingSeries; else -> isLoadingMovies || isLoadingSeries },
            group = group,
            entity = entity,
            isTvModeState = isTvModeState,
            heroHeight = heroHeight,
            activeHeroBackdrop = heroBackdrop,
            heroBackdrops = backdrops,
            backdropAttemptIndex = selectedIndex,
            onOpenSearch = onOpenSearch,
            backButtonRequester = backButtonRequester,
            searchButtonRequester = contentRequester,
            activeFilterRequester = activeFilterRequester,
            allFilterRequester = allRequester,
            moviesFilterRequester = movieRequester,
            seriesFilterRequester = seriesRequester,
            firstGridCardRequester = gridRequester,
            selectedFilterState = selectedFilter,
            favoriteIds = favoriteIds,
            favorites = favorites,
            onOpenMovie = onOpenMovie,
            onToggleFavoriteMovie = onToggleFavoriteMovie,
            onToggleFavoriteSeries = onToggleFavoriteSeries,
            onOpenSeries = onOpenSeries,
            onBack = onBack
        )
    }

}
