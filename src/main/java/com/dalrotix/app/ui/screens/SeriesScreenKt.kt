/*
 * Shows a browse screen of series that switches between three exclusive views: a series detail
 * view, a category detail screen, and the main list. The main list has a hero row, one row per
 * genre and rows built from the local series list. Two local state values, selectedSeries and
 * selectedCategoryDetail, pick the view, and a selected series takes precedence over a category.
 * Loading is left to callbacks: genre rows ask for their data through onEnsureGenreLoaded and
 * onLoadMoreGenre, and series seasons arrive through onLoadDetails. Private helpers group local
 * series by genre and pick the hero banners.
 */
package com.dalrotix.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

import com.dalrotix.app.data.api.TmdbApiClient
import com.dalrotix.app.data.api.TmdbGenre
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.HeroBannerItem
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.data.model.SeasonItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.util.LocalTvContentFocusRegistry
import com.dalrotix.app.util.StremioTvFixedSlotProvider
import com.dalrotix.app.util.TvUiUtils
import com.dalrotix.app.util.rememberStremioTrailingPadding
import com.dalrotix.app.util.tvFocusable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun SeriesScreen(
    seriesList: List<SeriesItem>,
    featuredList: List<SeriesItem> = emptyList(),
    genres: List<TmdbGenre> = TmdbApiClient.DEFAULT_TV_GENRES,
    seriesByGenre: Map<Int, List<SeriesItem>> = emptyMap(),
    genreLoaded: Map<Int, Boolean> = emptyMap(),
    onEnsureGenreLoaded: (Int, String) -> Unit = { _, _ -> },
    onLoadMoreGenre: (Int, String) -> Unit = { _, _ -> },
    favorites: List<FavoriteItem> = emptyList(),
    favoriteIds: Set<String> = emptySet(),
    onToggleFavorite: ((SeriesItem) -> Unit)? = null,
    onPlayEpisode: (SeriesItem, EpisodeItem) -> Unit,
    onLoadDetails: (SeriesItem, (List<SeasonItem>) -> Unit) -> Unit,
    initialSeries: SeriesItem? = null,
    onInitialSeriesConsumed: () -> Unit = {},
    history: List<HistoryItem> = emptyList(),
    onBrowseCatalogClick: () -> Unit = {},
    onMoreClick: (() -> Unit)? = null,
    onDetailViewVisibilityChanged: ((Boolean) -> Unit)? = null,
    onCategoryDetailVisibilityChanged: ((Boolean) -> Unit)? = null,
    onSeriesBack: (() -> Unit)? = null,
    state: androidx.compose.foundation.lazy.LazyListState = androidx.compose.foundation.lazy.rememberLazyListState(),
) {
    // Remembered without a key, so a later change to initialSeries reaches this state only through
    // the LaunchedEffect below, not through re-initialisation.
    var selectedSeries by remember { mutableStateOf<SeriesItem?>(initialSeries) }
    var selectedCategoryDetail by remember { mutableStateOf<SelectedSeriesCategory?>(null) }
    val tvContentFocusRequester = remember { FocusRequester() }

    // Keyed on the boolean rather than the series, so the callback fires only when the view flips
    // between shown and hidden, not when the selected series is replaced by its copy with seasons.
    LaunchedEffect(selectedSeries != null) { onDetailViewVisibilityChanged?.invoke(selectedSeries != null) }
    LaunchedEffect(selectedCategoryDetail != null) { onCategoryDetailVisibilityChanged?.invoke(selectedCategoryDetail != null) }

    // On leaving composition both flags are reported false, so the caller is not left believing a
    // detail view is still open.
    DisposableEffect(Unit) {
        onDispose {
            onDetailViewVisibilityChanged?.invoke(false)
            onCategoryDetailVisibilityChanged?.invoke(false)
        }
    }

    LaunchedEffect(initialSeries) {
        if (initialSeries != null) {
            selectedSeries = initialSeries
            // The id check drops late season results if the user has gone back or opened another
            // series before the load completes.
            onLoadDetails(initialSeries) { seasons ->
                if (selectedSeries?.id == initialSeries.id) selectedSeries = initialSeries.copy(seasons = seasons)
            }
            // Reported as consumed as soon as loading starts, because the selection is already
            // held in selectedSeries and no longer depends on initialSeries.
            onInitialSeriesConsumed()
        }
    }

    // Early return: while a series is selected, none of the code below composes, so category
    // detail and list effects do not run.
    selectedSeries?.let { currentSeries ->
        val isFavorite = favoriteIds.contains(currentSeries.id) || favorites.any { fav -> fav.contentId == currentSeries.id }
        // Registered only while the detail view is shown, so back first closes the series before
        // any outer handler sees it.
        BackHandler {
            selectedSeries = null
            onSeriesBack?.invoke()
        }
        SeriesDetailView(
            currentSeries,
            isFavorite,
            { onToggleFavorite?.invoke(currentSeries) },
            history,
            onPlayEpisode,
            { selectedSeries = null; onSeriesBack?.invoke() },
        )
        return
    }

    val listState = state
    // The key is a copy of the list, and list equality is structural, so the grouping reruns only
    // when the contents change. Grouping runs on Dispatchers.Default over a separate snapshot.
    val localCategories by produceState<Map<String, List<SeriesItem>>>(initialValue = emptyMap(), seriesList.toList()) {
        if (seriesList.isEmpty()) {
            value = emptyMap()
            return@produceState
        }
        val snapshot = seriesList.toList()
        value = withContext(Dispatchers.Default) { snapshot.buildCategories() }
    }

    // An empty genre list falls back to the default TV genres, so the screen always has genre rows
    // to offer.
    val currentGenres by remember(genres) {
        derivedStateOf {
            if (genres.isNotEmpty()) genres.toList() else TmdbApiClient.DEFAULT_TV_GENRES
        }
    }

    // Recomputed only when the featured list or the genre map changes.
    val heroBanners by remember(featuredList, seriesByGenre) {
        derivedStateOf { featuredList.buildHero(seriesByGenre) }
    }

    // Opens a series right away and replaces it with the seasons once they are loaded
    val openSeries: (SeriesItem) -> Unit = remember(onLoadDetails) {
        { s ->
            selectedSeries = s
            // The same id guard as for initialSeries: seasons are applied only if this series is
            // still the one shown.
            onLoadDetails(s) { loadedSeasons ->
                if (selectedSeries?.id == s.id) selectedSeries = s.copy(seasons = loadedSeasons)
            }
        }
    }

    // A category with a genre id reads from the remote genre map; one without reads the local
    // grouping by its title.
    selectedCategoryDetail?.let { detail ->
        val detailGenreId = detail.genreId
        val categorySeries = if (detailGenreId != null) {
            seriesByGenre[detailGenreId].orEmpty()
        } else {
            localCategories[detail.title].orEmpty()
        }
        // Local categories are never reported as loaded, since they have no remote paging.
        val isCategoryLoaded = if (detailGenreId != null) genreLoaded[detailGenreId] == true else false
        // Keyed on both id and title, so switching category requests the new genre's data.
        LaunchedEffect(detailGenreId, detail.title) {
            if (detailGenreId != null) {
                onEnsureGenreLoaded(detailGenreId, detail.title)
            }
        }
        SeriesCategoryDetailScreen(
            detailGenreId,
            detail.title,
            categorySeries,
            isCategoryLoaded,
            favorites,
            favoriteIds,
            detailGenreId?.let { genreId ->
                {
                    // A load-more action exists only for genre categories; for local ones null is
                    // passed. The more button falls back to onBrowseCatalogClick when onMoreClick
                    // is null.
                    onLoadMoreGenre(genreId, detail.title)
                }
            },
            onMoreClick ?: onBrowseCatalogClick,
            openSeries,
            onToggleFavorite,
            { selectedCategoryDetail = null },
        )
        // Returning here keeps the main list out of composition while a category is open.
        return
    }

    val isTvMode by TvUiUtils.isDpadModeActive()
    val trailingPadding = rememberStremioTrailingPadding(true)
    val localTvContentFocusRegistry = LocalTvContentFocusRegistry.current
    // In TV mode the initial focus should land on the hero slot
    if (isTvMode && localTvContentFocusRegistry != null) {
        // Written during composition so the registry already expects the hero before focus is
        // first placed. The SideEffect below writes it again after each committed composition.
        localTvContentFocusRegistry.expectTopHero = true
    }
    SideEffect {
        if (isTvMode && localTvContentFocusRegistry != null) {
            localTvContentFocusRegistry.expectTopHero = true
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The list is wrapped with the same listState the LazyColumn uses.
        StremioTvFixedSlotProvider(0f, 12.dp, listState, true) {
            LazyColumn(
                state = listState,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentPadding = PaddingValues(end = trailingPadding),
            ) {
                // The hero row is always the first item. It gets the focus requester only in TV
                // mode.
                item {
                    LazyRow(
                        modifier = if (isTvMode) Modifier.focusRequester(tvContentFocusRequester) else Modifier,
                    ) {
                        // A banner without a series item does nothing on click.
                        items(heroBanners) { banner ->
                            BasicText(
                                text = banner.title,
                                modifier = Modifier
                                    .padding(8.dp)
                                    .tvFocusable(isTopHero = true)
                                    .clickable { banner.seriesItem?.let(openSeries) },
                            )
                        }
                    }
                }
                // Each genre is its own lazy item. Its LaunchedEffect runs when that item is first
                // composed, so genre data is requested as rows come into view rather than all at
                // once.
                currentGenres.forEach { genre ->
                    item {
                        LaunchedEffect(genre.id) { onEnsureGenreLoaded(genre.id, genre.name) }
                        // SeriesRow renders nothing for an empty list, so genres whose data has
                        // not arrived take no space.
                        SeriesRow(
                            title = genre.name,
                            series = seriesByGenre[genre.id].orEmpty(),
                            isFavorite = { series ->
                                favoriteIds.contains(series.id) || favorites.any { fav -> fav.contentId == series.id }
                            },
                            onOpenCategory = {
                                selectedCategoryDetail = SelectedSeriesCategory(title = genre.name, genreId = genre.id)
                            },
                            onLoadMore = if (genreLoaded[genre.id] == true) {
                                { onLoadMoreGenre(genre.id, genre.name) }
                            } else {
                                // The "+" tile appears only once the genre reports loaded, so
                                // paging cannot start before the first page.
                                null
                            },
                            onOpenSeries = openSeries,
                        )
                    }
                }
                // Local categories follow the genre rows in the first-seen order kept by
                // buildCategories and never page.
                localCategories.forEach { (title, series) ->
                    item {
                        SeriesRow(
                            title = title,
                            series = series,
                            isFavorite = { item ->
                                favoriteIds.contains(item.id) || favorites.any { fav -> fav.contentId == item.id }
                            },
                            onOpenCategory = { selectedCategoryDetail = SelectedSeriesCategory(title = title, genreId = null) },
                            onLoadMore = null,
                            onOpenSeries = openSeries,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Renders a clickable title that opens the category, then a horizontal row of series with an
 * optional trailing load-more tile.
 */
@Composable
private fun SeriesRow(
    title: String,
    series: List<SeriesItem>,
    isFavorite: (SeriesItem) -> Boolean,
    onOpenCategory: () -> Unit,
    onLoadMore: (() -> Unit)?,
    onOpenSeries: (SeriesItem) -> Unit,
) {
    // An empty row draws nothing at all, including no title.
    if (series.isEmpty()) return
    Column(modifier = Modifier.fillMaxWidth()) {
        BasicText(
            text = title,
            modifier = Modifier
                .padding(8.dp)
                .clickable(onClick = onOpenCategory),
        )
        LazyRow {
            // Favourites are marked with a star prefix before the name.
            items(series) { item ->
                BasicText(
                    text = if (isFavorite(item)) "\u2605 ${item.name}" else item.name,
                    modifier = Modifier
                        .padding(8.dp)
                        .tvFocusable()
                        .clickable { onOpenSeries(item) },
                )
            }
            // The "+" tile is the last item and is added only when a load-more action was given.
            if (onLoadMore != null) {
                item {
                    BasicText(
                        text = "+",
                        modifier = Modifier
                            .padding(8.dp)
                            .clickable(onClick = onLoadMore),
                    )
                }
            }
        }
    }
}

/**
 * Groups series by their genre string in first-seen order, skipping series with no genre. Example:
 * A(Drama), B(null), C(Comedy), D(Drama) gives Drama=[A, D], Comedy=[C].
 */
private fun List<SeriesItem>.buildCategories(): Map<String, List<SeriesItem>> {
    val result = LinkedHashMap<String, MutableList<SeriesItem>>()
    forEach { series ->
        val category = series.genre ?: return@forEach
        result.getOrPut(category) { mutableListOf() }.add(series)
    }
    return result
}

private fun List<SeriesItem>.buildHero(
    seriesByGenre: Map<Int, List<SeriesItem>>,
): List<HeroBannerItem> {
    // With no featured list, the first list in the genre map's iteration order is used; with an
    // empty map the result is empty.
    val source = if (isNotEmpty()) this else seriesByGenre.values.firstOrNull().orEmpty()
    // Only series with a poster or backdrop are kept, at most 8. The image prefers the backdrop,
    // and streamUrl is the first episode of the first season or empty. Null year or rating are
    // dropped from the badge, so year 2020 and rating 8.1 give "SÉRIE • 2020 • ★ 8.1 • TMDb".
    return source
        .filter { !it.posterUrl.isNullOrBlank() || !it.backdropUrl.isNullOrBlank() }
        .take(8)
        .map { series ->
            HeroBannerItem(
                id = "series_hero_${series.id}",
                title = series.name,
                imageUrl = series.backdropUrl ?: series.posterUrl ?: "",
                category = "Destaques TMDb",
                type = ContentType.SERIES,
                streamUrl = series.seasons.firstOrNull()?.episodes?.firstOrNull()?.streamUrl.orEmpty(),
                badgeInfo = listOfNotNull(
                    "SÉRIE",
                    series.year,
                    series.rating?.let { "★ $it" },
                    "TMDb"
                ).joinToString(" • "),
                overview = series.description,
                year = series.year,
                seriesItem = series,
            )
        }
}
