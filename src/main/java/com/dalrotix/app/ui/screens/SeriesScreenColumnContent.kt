/*
 * Builds the scrolling body of the series screen: a hero banner, a search bar outside TV mode, one
 * rail per TMDB genre, then one rail per local IPTV category. Data arrives already loaded through
 * the parameters, and user actions go back through the callbacks. A category's full list is opened
 * by writing to selectedCategoryDetail. Each card is tagged with its rail's position in the list.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.dalrotix.app.data.api.TmdbGenre
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.HeroBannerItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.util.tvVerticalViewport

/**
 * Must run inside a Column, because the list takes weight(1f) of the height left by its siblings.
 * trailingBottomPadding is added only below the last rail.
 */
@Composable
internal fun ColumnScope.SeriesScreenColumnContent(
    seriesListState: LazyListState,
    isTvMode: Boolean,
    heroFocusRequester: FocusRequester,
    seriesHeroItems: List<HeroBannerItem>,
    onOpenSeriesItem: (SeriesItem) -> Unit,
    onTriggerSearch: () -> Unit,
    effectiveGenres: List<TmdbGenre>,
    tmdbSeriesByGenre: Map<Int, List<SeriesItem>>,
    loadingGenres: Map<Int, Boolean>,
    favorites: List<FavoriteItem>,
    favoriteIds: Set<String>,
    onEnsureGenreLoaded: (Int, String) -> Unit,
    onLoadMoreGenre: (Int, String) -> Unit,
    onToggleFavoriteSeries: (SeriesItem) -> Unit,
    localCategoriesMap: Map<String, List<SeriesItem>>,
    selectedCategoryDetail: MutableState<SelectedSeriesCategory?>,
    trailingBottomPadding: Dp
) {
    // Rows are 12 dp apart on TV and 10 dp elsewhere. Top padding is zero, so the banner starts at
    // the edge.
    LazyColumn(
        state = seriesListState,
        modifier = Modifier
            .fillMaxWidth()
            .weight(1f)
            .tvVerticalViewport(),
        contentPadding = PaddingValues(top = 0.dp, bottom = trailingBottomPadding),
        verticalArrangement = Arrangement.spacedBy(if (isTvMode) 12.dp else 10.dp)
    ) {
        // The banner slot is always emitted, even with no hero items, so the number of rows before
        // the genre rails always matches listStartIndex.
        item(key = "series_hero_banner") {
            if (seriesHeroItems.isNotEmpty()) {
                // Click and long click both open the series at that index. getOrNull ignores an
                // index outside seriesHeroItems instead of throwing.
                MainHeroBanner(
                    items = seriesHeroItems,
                    onItemClick = { _, index ->
                        seriesHeroItems.getOrNull(index)?.let { onOpenSeriesItem(it.payload as SeriesItem) }
                    },
                    onItemLongClick = { _, index ->
                        seriesHeroItems.getOrNull(index)?.let { onOpenSeriesItem(it.payload as SeriesItem) }
                    },
                    initialFocusRequester = heroFocusRequester,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
        if (!isTvMode) {
            // The bar holds no text: query is always empty, and both typing and clicking only call
            // onTriggerSearch, which hands the search to the caller.
            item(key = "series_search_bar") {
                SearchBar(
                    query = "",
                    onQueryChange = { onTriggerSearch() },
                    placeholder = "Pesquisar séries, atores, gêneros...",
                    onClick = onTriggerSearch,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
                )
            }
        }

        // Rows before the genre rails: hero banner, plus the search bar outside TV mode
        val listStartIndex = 1 + (if (!isTvMode) 1 else 0)

        // TMDB genre rows
        itemsIndexed(effectiveGenres, key = { _, g -> "tmdb_series_genre_${g.id}" }) { index, genre ->
            val items = tmdbSeriesByGenre[genre.id] ?: emptyList()
            // A genre with no loaded series renders nothing but keeps its list slot, so later row
            // tags do not shift. Outside TV mode listStartIndex is 2, so the genre at index 3 tags
            // its cards with row 5.
            if (items.isNotEmpty()) {
                // isLoadingMore is true only when loadingGenres holds true for this id. See more
                // first calls onEnsureGenreLoaded, then opens the detail with the items loaded so
                // far; genre 18 gives id tmdb_18. A card counts as a favorite when favoriteIds
                // holds its id or its poster path appended to the w1280 image base.
                VirtualizedMediaRow(
                    title = genre.name,
                    items = items,
                    isLoadingMore = loadingGenres[genre.id] == true,
                    onRequestLoadMore = { onLoadMoreGenre(genre.id, genre.name) },
                    onSeeMore = {
                        onEnsureGenreLoaded(genre.id, genre.name)
                        selectedCategoryDetail.value = SelectedSeriesCategory(
                            id = "tmdb_${genre.id}",
                            name = genre.name,
                            seriesList = items
                        )
                    },
                    canSeeMore = false,
                    onUpdateFocus = { _, _ -> },
                    rowBackInternalInterceptor = null,
                    scrollWakeUpRequester = null,
                    scrollWakeUpInProgress = false,
                    coroutineScope = rememberCoroutineScope()
                ) { item ->
                    SeriesCatalogItem(
                        item = item,
                        isFavorite = item.id in favoriteIds || "https://image.tmdb.org/t/p/w1280${item.posterUrl}" in favoriteIds,
                        onToggleFavorite = { onToggleFavoriteSeries(item) },
                        onOnFocused = { _ -> },
                        onOnClick = { onOpenSeriesItem(item) },
                        modifier = Modifier.trackRowCardFocus(listStartIndex + index, item.id)
                    )
                }
            }
        }

        // Local IPTV categories (if any)
        localCategoriesMap.entries.forEachIndexed { index, entry ->
            val category = entry.key
            // Rails follow the map's iteration order. The index counts local categories only, so
            // their row tags continue after every genre slot; outside TV mode with 4 genres, the
            // first category gets 2 + 4 + 0 = 6.
            val seriesItems = entry.value
            
            // The key reuses the category name, which is unique because map keys are unique.
            item(key = "local_series_cat_$category") {
                val canSeeMore = false
                // Local rails have no paging: isLoadingMore is always false and load-more does
                // nothing. See more uses the category name as both id and name.
                VirtualizedMediaRow(
                    title = category,
                    items = seriesItems,
                    isLoadingMore = false,
                    onRequestLoadMore = { },
                    onSeeMore = {
                        selectedCategoryDetail.value = SelectedSeriesCategory(
                            id = category,
                            name = category,
                            seriesList = seriesItems
                        )
                    },
                    canSeeMore = canSeeMore,
                    onUpdateFocus = { _, _ -> },
                    rowBackInternalInterceptor = null,
                    scrollWakeUpRequester = null,
                    scrollWakeUpInProgress = false,
                    coroutineScope = rememberCoroutineScope()
                ) { item ->
                    SeriesCatalogItem(
                        item = item,
                        onOnFocused = { _ -> },
                        onOnClick = { onOpenSeriesItem(item) },
                        modifier = Modifier.trackRowCardFocus(listStartIndex + effectiveGenres.size + index, item.id)
                    )
                }
            }
        }
    }
}
