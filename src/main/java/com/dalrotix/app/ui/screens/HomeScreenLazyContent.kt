/*
 * Builds the home screen as one vertical lazy list. The hero comes first, followed by optional
 * continue-watching and addon rows, the streaming-platform hub, editorial shelves split around
 * dynamic featured slots, the studio hub, genre shelves and four movie/series rows. A running
 * counter, nextRowIndex, gives each section its display-order row index and advances by however
 * many rows that section adds, with a fixed count reserved per brand hub. Catalog entries are
 * filtered by group and fall back to repository defaults when the filter finds none; everything
 * else is passed through to the row composables.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.dalrotix.app.data.model.CategoryCarouselItem
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.DynamicFeaturedState
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.HeroBannerItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.repository.CatalogGroup
import com.dalrotix.app.data.repository.NormalizedCatalogEntry
import com.dalrotix.app.data.repository.StreamingCatalogRepository
import com.dalrotix.app.ui.AppNavTab
import com.dalrotix.app.util.tvVerticalViewport

import kotlinx.coroutines.CoroutineScope

/**
 * Declared on ColumnScope so the list can take weight(1f) of whatever height the parent column's
 * other children leave.
 */
@Composable
internal fun ColumnScope.HomeScreenLazyContent(
    trailingBottomPadding: Dp,
    homeListState: LazyListState,
    isDpadMode: MutableState<Boolean>,
    history: List<com.dalrotix.app.data.model.HistoryItem>,
    userAddonBundles: List<com.dalrotix.app.data.repository.UserAddonCatalogBundle>,
    catalogShelvesByKey: Map<String, CategoryCarouselItem>,
    catalogExhaustedKeys: Map<String, Boolean>,
    favorites: List<FavoriteItem>,
    effectiveFavoriteIds: Set<String>,
    catalogEntries: List<NormalizedCatalogEntry>,
    onOpenBrandPage: (CatalogGroup, String, String) -> Unit,
    onEnsureCatalogLoaded: (NormalizedCatalogEntry) -> Unit,
    onLoadMoreCatalog: (NormalizedCatalogEntry) -> Unit,
    onPlay: (String, String, ContentType) -> Unit,
    onOpenMovie: (MovieItem) -> Unit,
    onOpenSeries: (SeriesItem) -> Unit,
    onToggleFavoriteMovie: (MovieItem) -> Unit,
    dynamicFeaturedSlots: List<DynamicFeaturedState>,
    trendingMovies: List<MovieItem>,
    popularMovies: List<MovieItem>,
    popularSeries: List<SeriesItem>,
    newReleases: List<MovieItem>,
    isLoading: Boolean,
    heroFocusRequester: FocusRequester,
    isScreenVisible: Boolean,
    heroItems: State<List<HeroBannerItem>>,
    trailingRowEndPadding: Dp,
    onOpenContinueWatching: (com.dalrotix.app.data.model.HistoryItem) -> Unit,
    historyPosters: MutableState<Map<String, String>>,
    continueCoroutineScope: CoroutineScope,
    tvActionHistoryItem: MutableState<com.dalrotix.app.data.model.HistoryItem?>,
    onRemoveHistory: (com.dalrotix.app.data.model.HistoryItem) -> Unit,
    onOpenUserAddonPage: (com.dalrotix.app.data.repository.UserAddonCatalogBundle) -> Unit,
    onOpenDynamicFeaturedSeeAll: (DynamicFeaturedState) -> Unit,
    onOpenCatalogExplore: (String, String) -> Unit,
    onNavigate: (AppNavTab) -> Unit,
) {
        // Recomputed only when catalogEntries changes, so filtering and sorting do not rerun on
        // every recomposition.
        val editorialEntries =
            remember(catalogEntries) {
                catalogEntries.filter { it.group == CatalogGroup.EDITORIAL }.let { entries ->
                    if (entries.isEmpty()) {
                        // With no editorial entries in the catalog, the repository defaults are
                        // shown as they are, already in their own order.
                        StreamingCatalogRepository.DEFAULT_EDITORIAL_ENTRIES
                    } else {
                        // Editorial shelves follow the order of the repository defaults.
                        val order = StreamingCatalogRepository.DEFAULT_EDITORIAL_ENTRIES.mapIndexed { index, entry -> entry.id to index }.toMap()
                        // Ids missing from the defaults map to Int.MAX_VALUE and go last; sortedBy
                        // is stable, so they keep their catalog order. Example: defaults [a, b, c]
                        // and entries [x, c, a] give [a, c, x].
                        entries.sortedBy { order[it.id] ?: Int.MAX_VALUE }
                    }
                }
            }
        val genreTvEntries =
            remember(catalogEntries) {
                // Unlike the editorial list, genre entries are not reordered: catalog order is
                // kept, and the defaults are used only when the filter returns nothing.
                catalogEntries.filter { it.group == CatalogGroup.GENRE_TV }.ifEmpty {
                    StreamingCatalogRepository.DEFAULT_GENRE_TV_ENTRIES
                }
            }
            // Each hub gets its own remembered row state, so the horizontal scroll positions of
            // the platform and studio option rows survive recomposition independently.
            val streamingBrandRowState = rememberLazyListState()
            val studioBrandRowState = rememberLazyListState()
            val rowModifier =
                Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .tvVerticalViewport()
            LazyColumn(
                modifier = rowModifier,
                state = homeListState,
                contentPadding = PaddingValues(top = 0.dp, bottom = trailingBottomPadding),
                verticalArrangement = Arrangement.spacedBy(if (isDpadMode.value) 12.dp else 10.dp),
            ) {
                // The hero item is always present and always first under a fixed key, which is why
                // it is counted as row 0.
                item(key = "home_top_bar") {
                    HomeScreenHeroItem(
                        isLoading = isLoading,
                        onPlay = onPlay,
                        onOpenSeries = onOpenSeries,
                        onOpenMovie = onOpenMovie,
                        heroFocusRequester = heroFocusRequester,
                        isScreenVisible = isScreenVisible,
                        heroItems = heroItems,
                    )
                }

                // Each section receives its row index in display order; the top bar is row 0.
                var nextRowIndex = 1

                // With no history this item is skipped and the next section starts at row 1.
                if (history.isNotEmpty()) {
                    item(key = "home_continue_watching") {
                        // The literal 1 matches the counter's starting value, because this row can
                        // only ever directly follow the hero.
                        with(ContinueWatchingRowItem(
                            continueRowIndex = 1,
                            isDpadMode = isDpadMode,
                            trailingRowEndPadding = trailingRowEndPadding,
                            history = history,
                            onOpenContinueWatching = onOpenContinueWatching,
                            onPlay = onPlay,
                            historyPosters = historyPosters,
                            continueCoroutineScope = continueCoroutineScope,
                            tvActionHistoryItem = tvActionHistoryItem,
                            onRemoveHistory = onRemoveHistory,
                        )) { Render() }
                    }
                    // Assigned rather than incremented; this is the only place the counter moves
                    // before the addon rows.
                    nextRowIndex = 2
                }

                // rowIndex is copied before the increment because the item lambda runs later, when
                // the row is composed; reading nextRowIndex inside it would see the final value
                // after all sections. LazyColumn keys must be unique, so two bundles with the same
                // playlistId cannot both be shown.
                userAddonBundles.forEach { bundle ->
                    val rowIndex = nextRowIndex
                    item(key = "home_user_addon_${bundle.playlistId}") {
                        with(UserAddonCarouselItem(
                            addonRowIndex = rowIndex,
                            addonBundle = bundle,
                            onOpenUserAddonPage = onOpenUserAddonPage,
                            onOpenMovie = onOpenMovie,
                            onOpenSeries = onOpenSeries,
                        )) { Render() }
                    }
                    nextRowIndex++
                }

                // The hub takes one row plus two rows per top platform.
                val streamingHubStartIndex = nextRowIndex
                // The counter jumps past the whole hub before the call, so later sections are
                // numbered after its reserved range whether or not every platform row is actually
                // filled. Example: 3 top platform ids reserve 3 × 2 + 1 = 7 rows.
                nextRowIndex += StreamingCatalogRepository.TOP_HOME_PLATFORM_IDS.size * 2 + 1
                // applyMobileHeroOverlap is true only when the hub sits directly under the hero,
                // that is, when neither continue-watching nor any addon row was added.
                homeBrandHubAndDefaultCarouselsSection(
                    "home_streaming_platform_hub",
                    "Catálogos por Streaming",
                    CatalogGroup.PLATFORM,
                    StreamingCatalogRepository.PLATFORM_OPTIONS,
                    StreamingCatalogRepository.TOP_HOME_PLATFORM_IDS,
                    catalogShelvesByKey,
                    catalogExhaustedKeys,
                    favorites,
                    effectiveFavoriteIds,
                    onOpenBrandPage,
                    onEnsureCatalogLoaded,
                    onLoadMoreCatalog,
                    onPlay,
                    onOpenMovie,
                    onOpenSeries,
                    onToggleFavoriteMovie,
                    applyMobileHeroOverlap = history.isEmpty() && userAddonBundles.isEmpty(),
                    optionRowState = streamingBrandRowState,
                    startRowIndex = streamingHubStartIndex,
                )

                // getOrNull allows fewer than four slots. A slot that has finished loading with no
                // items adds no row and does not advance the counter, so later rows close the gap.
                dynamicFeaturedSlots.getOrNull(0)?.takeIf { it.isLoading || it.items.isNotEmpty() }?.let { slot ->
                    val rowIndex = nextRowIndex
                    item(key = "home_dynamic_featured_slot_0") {
                        HomeScreenFeaturedRow(
                            slot2RowIndex = rowIndex,
                            slot2 = slot,
                            onOpenMovie = onOpenMovie,
                            onOpenSeries = onOpenSeries,
                            onOpenDynamicFeaturedSeeAll = onOpenDynamicFeaturedSeeAll,
                        )
                    }
                    nextRowIndex++
                }

                // The first three editorial shelves come before featured slot 1 and the rest after
                // it. With three or fewer entries, the tail is empty.
                val editorialHead = editorialEntries.take(3)
                val editorialTail = editorialEntries.drop(3)
                // The start index is taken before the counter advances by the head size, so the
                // head occupies rows start through start + size - 1.
                val editorialHeadStartIndex = nextRowIndex
                nextRowIndex += editorialHead.size
                // Each item receives the whole head list, the head's start index and its own
                // position, rather than a precomputed row number.
                itemsIndexed(editorialHead, key = ::homeScreenEntryAction1) { index, entry ->
                    with(ShelfItemsContent(
                        editorialHead, editorialHeadStartIndex, catalogShelvesByKey, catalogExhaustedKeys, favorites, effectiveFavoriteIds, onPlay, onOpenMovie, onOpenSeries,
                        onLoadMoreCatalog, onToggleFavoriteMovie, onOpenCatalogExplore, isDpadMode, onEnsureCatalogLoaded,
                    )) { Content(index) }
                }

                // Slot 1 is placed between the editorial head and tail, so its row index depends
                // on how many head shelves exist.
                dynamicFeaturedSlots.getOrNull(1)?.takeIf { it.isLoading || it.items.isNotEmpty() }?.let { slot ->
                    val rowIndex = nextRowIndex
                    item(key = "home_dynamic_featured_slot_1") {
                        HomeScreenFeaturedRow(
                            slot2RowIndex = rowIndex,
                            slot2 = slot,
                            onOpenMovie = onOpenMovie,
                            onOpenSeries = onOpenSeries,
                            onOpenDynamicFeaturedSeeAll = onOpenDynamicFeaturedSeeAll,
                        )
                    }
                    nextRowIndex++
                }

                // Editorial tail numbering begins after slot 1 if it was shown, otherwise directly
                // after the head.
                val editorialTailStartIndex = nextRowIndex
                nextRowIndex += editorialTail.size
                // HomeScreenEditorialShelfItem returns a value that is invoked with the lazy item
                // scope and the index, the same way the genre and movie rows below are called.
                itemsIndexed(editorialTail, key = ::homeScreenEntryAction2) { index, entry ->
                    HomeScreenEditorialShelfItem(
                        editorialTail, editorialTailStartIndex, catalogShelvesByKey, catalogExhaustedKeys, favorites, effectiveFavoriteIds, onPlay, onOpenMovie, onOpenSeries,
                        onLoadMoreCatalog, onToggleFavoriteMovie, onOpenCatalogExplore, isDpadMode, onEnsureCatalogLoaded,
                    )(this, index)
                }

                // The hub takes one row plus two rows per top studio.
                val studioHubStartIndex = nextRowIndex
                // Same reservation formula as the platform hub. Example: 4 top studio ids reserve
                // 4 × 2 + 1 = 9 rows.
                nextRowIndex += StreamingCatalogRepository.TOP_HOME_STUDIO_IDS.size * 2 + 1
                // The overlap flag is passed as a constant true here, while the platform hub
                // computes it from history and addon bundles.
                homeBrandHubAndDefaultCarouselsSection(
                    "home_studio_hub",
                    "Explorar por Estúdio",
                    CatalogGroup.STUDIO,
                    StreamingCatalogRepository.STUDIO_OPTIONS,
                    StreamingCatalogRepository.TOP_HOME_STUDIO_IDS,
                    catalogShelvesByKey,
                    catalogExhaustedKeys,
                    favorites,
                    effectiveFavoriteIds,
                    onOpenBrandPage,
                    onEnsureCatalogLoaded,
                    onLoadMoreCatalog,
                    onPlay,
                    onOpenMovie,
                    onOpenSeries,
                    onToggleFavoriteMovie,
                    true,
                    optionRowState = studioBrandRowState,
                    startRowIndex = studioHubStartIndex,
                )

                // Slot 2 follows the studio hub under the same visibility rule as the other slots:
                // loading, or at least one item.
                dynamicFeaturedSlots.getOrNull(2)?.takeIf { it.isLoading || it.items.isNotEmpty() }?.let { slot ->
                    val rowIndex = nextRowIndex
                    item(key = "home_dynamic_featured_slot_2") {
                        HomeScreenFeaturedRow(
                            slot2RowIndex = rowIndex,
                            slot2 = slot,
                            onOpenMovie = onOpenMovie,
                            onOpenSeries = onOpenSeries,
                            onOpenDynamicFeaturedSeeAll = onOpenDynamicFeaturedSeeAll,
                        )
                    }
                    nextRowIndex++
                }

                // Genre shelves take a contiguous block starting here; because the entries come
                // from remember, their count stays fixed until catalogEntries changes.
                val genreTvStartIndex = nextRowIndex
                nextRowIndex += genreTvEntries.size
                itemsIndexed(genreTvEntries, key = ::homeScreenEntryAction3) { index, entry ->
                    HomeScreenGenreShelfItem(
                        genreTvEntries, genreTvStartIndex, catalogShelvesByKey, catalogExhaustedKeys, favorites, effectiveFavoriteIds, onPlay, onOpenMovie, onOpenSeries,
                        onLoadMoreCatalog, onToggleFavoriteMovie, onOpenCatalogExplore, isDpadMode, onEnsureCatalogLoaded,
                    )(this, index)
                }

                // Slot 3 is the last dynamic slot; any entries past index 3 in
                // dynamicFeaturedSlots are never shown.
                dynamicFeaturedSlots.getOrNull(3)?.takeIf { it.isLoading || it.items.isNotEmpty() }?.let { slot ->
                    val rowIndex = nextRowIndex
                    item(key = "home_dynamic_featured_slot_3") {
                        HomeScreenFeaturedRow(
                            slot2RowIndex = rowIndex,
                            slot2 = slot,
                            onOpenMovie = onOpenMovie,
                            onOpenSeries = onOpenSeries,
                            onOpenDynamicFeaturedSeeAll = onOpenDynamicFeaturedSeeAll,
                        )
                    }
                    nextRowIndex++
                }

                // Each of the remaining rows appears only when its list is non-empty and takes the
                // next row index only in that case.
                if (trendingMovies.isNotEmpty()) {
                    val rowIndex = nextRowIndex
                    item(key = "home_tmdb_trending_movies") {
                        TrendingMoviesRowItem(
                            rowIndex, onNavigate, trendingMovies, favorites, onPlay, onOpenMovie, onToggleFavoriteMovie,
                            effectiveFavoriteIds, isDpadMode,
                        )(this)
                    }
                    nextRowIndex++
                }

                if (popularMovies.isNotEmpty()) {
                    val rowIndex = nextRowIndex
                    item(key = "home_tmdb_popular_movies") {
                        PopularMoviesRowItem(
                            rowIndex, onNavigate, popularMovies, favorites, onPlay, onOpenMovie, onToggleFavoriteMovie,
                            effectiveFavoriteIds, isDpadMode,
                        )(this)
                    }
                    nextRowIndex++
                }

                if (popularSeries.isNotEmpty()) {
                    val rowIndex = nextRowIndex
                    item(key = "home_tmdb_popular_series") {
                        // The popular-series row gets no favorites, play or favorite-toggle
                        // callbacks, only the series opener and navigation.
                        PopularSeriesRow(rowIndex, onNavigate, popularSeries, onOpenSeries, isDpadMode)(this)
                    }
                    nextRowIndex++
                }

                // Nothing follows this row, so the counter is not advanced after it.
                if (newReleases.isNotEmpty()) {
                    val rowIndex = nextRowIndex
                    item(key = "home_tmdb_new_releases") {
                        NewReleasesRow(
                            rowIndex, onNavigate, newReleases, favorites, onPlay, onOpenMovie, onToggleFavoriteMovie,
                            effectiveFavoriteIds, isDpadMode,
                        )(this)
                    }
                }
            }
}

// Item keys of the editorial head, editorial tail and genre shelves. Head and tail share one prefix,
// so the entries' keys must stay unique across both.
internal fun homeScreenEntryAction1(index: Int, entry: NormalizedCatalogEntry): Any = "home_editorial_${entry.key}"

/**
 * Builds the same string as the head key function. An entry that moves between head and tail, for
 * example when earlier editorial entries appear or disappear, therefore keeps its item key.
 */
internal fun homeScreenEntryAction2(index: Int, entry: NormalizedCatalogEntry): Any = "home_editorial_${entry.key}"

/**
 * The separate prefix lets a genre entry share a key value with an editorial entry without the two
 * item keys colliding.
 */
internal fun homeScreenEntryAction3(index: Int, entry: NormalizedCatalogEntry): Any = "home_genre_tv_${entry.key}"
