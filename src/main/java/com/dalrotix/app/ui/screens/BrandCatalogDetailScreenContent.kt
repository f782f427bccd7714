/*
 * Renders a brand's catalog page as one adaptive lazy grid: a full-width hero banner, a row of
 * filter chips, then a spinner, an empty message, or one card per entry followed by a small
 * loading-more spinner. The caller owns every piece of state (scroll state, selected filter,
 * backdrop attempt index, TV mode) and passes it down to the hero, the chips and the card builder.
 * Shared focus requesters tie the hero's back button, the chips and the first card together so
 * D-pad navigation can move between sections. Each row that is not a card spans the full width of
 * the grid.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.repository.CatalogEntityOption
import com.dalrotix.app.data.repository.CatalogGroup
import com.dalrotix.app.ui.theme.OrangePrimary
import com.dalrotix.app.util.tvDpadFocusable

/**
 * Chooses one of three bodies below the hero and filter row. If gridItems is empty and
 * isLoadingAny is true, it shows the loading spinner. If gridItems is empty and nothing is
 * loading, it shows the "nothing found" message naming entity.label. Otherwise it shows the cards,
 * plus a trailing spinner while isLoadingAny is still true.
 */
@Composable
internal fun BrandCatalogDetailScreenContent(
    gridState: LazyGridState,
    bgColor: Color,
    trailingBottomPadding: Dp,
    entity: CatalogEntityOption,
    heroHeight: Dp,
    activeHeroBackdrop: String,
    heroBackdrops: List<String>,
    backdropAttemptIndex: MutableIntState,
    onOpenSearch: (() -> Unit)?,
    searchButtonRequester: FocusRequester,
    backButtonRequester: FocusRequester,
    activeFilterRequester: FocusRequester,
    onBack: () -> Unit,
    group: CatalogGroup,
    isTvModeState: MutableState<Boolean>,
    moviesFilterRequester: FocusRequester,
    seriesFilterRequester: FocusRequester,
    allFilterRequester: FocusRequester,
    gridItems: List<BrandGridItem>,
    firstGridCardRequester: FocusRequester,
    selectedFilterState: MutableState<String>,
    favoriteIds: Set<String>?,
    favorites: List<FavoriteItem>,
    onOpenMovie: (MovieItem) -> Unit,
    onToggleFavoriteMovie: (MovieItem) -> Unit,
    onToggleFavoriteSeries: ((SeriesItem) -> Unit)?,
    onOpenSeries: (SeriesItem) -> Unit,
    isLoadingAny: Boolean
) {
    // Adaptive fits as many columns of at least 112dp as the width allows, counting the 10dp gaps.
    // For a 400dp width, (400 + 10) / (112 + 10) = 3.36, so the grid has 3 columns. Only bottom
    // content padding is set, so the hero touches the top edge.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(112.dp),
        modifier = Modifier
            .fillMaxSize()
            .background(bgColor),
        state = gridState,
        contentPadding = PaddingValues(bottom = trailingBottomPadding),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The hero and filter row use fixed string keys. Lazy grid keys must be unique, so no
        // card's stableKey may equal any of these literals.
        item(
            span = { itemSpan(this) },
            key = "brand_hero_banner"
        ) {
            // BrandCatalogHeroItem returns a composable lambda, which is called at once with this
            // item scope. The whole isTvModeState is passed, not its value, so the hero reads the
            // current mode itself.
            BrandCatalogHeroItem(
                entity = entity,
                heroHeight = heroHeight,
                bgColor = bgColor,
                activeHeroBackdrop = activeHeroBackdrop,
                heroBackdrops = heroBackdrops,
                backdropAttemptIndex = backdropAttemptIndex,
                onOpenSearch = onOpenSearch,
                searchButtonRequester = searchButtonRequester,
                backButtonRequester = backButtonRequester,
                activeFilterRequester = activeFilterRequester,
                onBack = onBack,
                group = group,
                isTvMode = isTvModeState
            ).invoke(this)
        }
        item(
            span = { itemSpan1(this) },
            key = "brand_filter_row"
        ) {
            filterRowContent(
                moviesFilterRequester = moviesFilterRequester,
                seriesFilterRequester = seriesFilterRequester,
                allFilterRequester = allFilterRequester,
                backButtonRequester = backButtonRequester,
                gridItems = gridItems,
                firstGridCardRequester = firstGridCardRequester,
                selectedFilterState = selectedFilterState
            )
        }
        // The loading check comes before the empty check. An empty list that is still loading
        // therefore shows the spinner instead of the "nothing found" message.
        if (gridItems.isEmpty() && isLoadingAny) {
            item(
                span = { itemSpan2(this) },
                key = "brand_loading_state"
            ) {
                loadingStateContent()
            }
        } else if (gridItems.isEmpty()) {
            item(
                span = { itemSpan3(this) },
                key = "brand_empty_state"
            ) {
                emptyStateContent(
                    entity = entity
                )
            }
        } else {
            // Cards are keyed by each entry's stableKey, so scroll position and item state follow
            // an entry when the list is filtered or grows.
            items(
                count = gridItems.size,
                key = { index -> gridItems[index].stableKey },
                itemContent = gridItemContent(
                    gridItems = gridItems,
                    firstGridCardRequester = firstGridCardRequester,
                    favoriteIds = favoriteIds,
                    favorites = favorites,
                    onOpenMovie = onOpenMovie,
                    onToggleFavoriteMovie = onToggleFavoriteMovie,
                    onToggleFavoriteSeries = onToggleFavoriteSeries,
                    onOpenSeries = onOpenSeries
                )
            )
            // The loading-more spinner comes after the existing cards, so cards already shown stay
            // in place while more load.
            if (isLoadingAny) {
                item(
                    span = { itemSpan4(this) },
                    key = "brand_loading_more"
                ) {
                    loadingMoreContent()
                }
            }
        }
    }
}

/**
 * The "Tudo / Filmes / Séries" chips under the hero; the active chip is white. Up leads to the
 * back button and, once there are cards, down to the first one.
 */
@Composable
private fun filterRowContent(
    moviesFilterRequester: FocusRequester,
    seriesFilterRequester: FocusRequester,
    allFilterRequester: FocusRequester,
    backButtonRequester: FocusRequester,
    gridItems: List<BrandGridItem>,
    firstGridCardRequester: FocusRequester,
    selectedFilterState: MutableState<String>,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The list order sets the chip order from left to right. Each filter string is compared
        // with selectedFilterState.value, so a stored value that matches none of them leaves every
        // chip dimmed.
        listOf(
            Triple("all", "Tudo", allFilterRequester),
            Triple("movie", "Filmes", moviesFilterRequester),
            Triple("series", "Séries", seriesFilterRequester),
        ).forEach { (filter, label, requester) ->
            val isActive = selectedFilterState.value == filter
            // The click handler receives this chip's filter string and the shared state. The down
            // target is null when there are no cards, so Down has nowhere to go while only the
            // spinner or empty message is shown.
            Surface(
                onClick = BrandCatalogDetailScreenTabLambda0(filter, selectedFilterState),
                modifier = Modifier.tvDpadFocusable(
                    shape = RoundedCornerShape(50),
                    focusRequester = requester,
                    upFocusRequester = backButtonRequester,
                    downFocusRequester = if (gridItems.isNotEmpty()) firstGridCardRequester else null,
                ),
                shape = RoundedCornerShape(50),
                color = if (isActive) Color.White else Color.White.copy(alpha = 0.12f),
            ) {
                // BrandCatalogDetailScreenTabLabel returns a composable lambda, which is called at
                // once inside the chip.
                BrandCatalogDetailScreenTabLabel(isActive, label)()
            }
        }
    }
}

/**
 * Uses the same fixed 220dp height as the empty state, so switching between loading and empty
 * keeps the grid's layout height the same.
 */
@Composable
private fun loadingStateContent() {
    Box(Modifier.fillMaxWidth().height(220.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = OrangePrimary)
    }
}

/**
 * The text uses entity.label as given. The colour is a fixed light tone drawn on top of the
 * caller's bgColor.
 */
@Composable
private fun emptyStateContent(entity: CatalogEntityOption) {
    Box(Modifier.fillMaxWidth().height(220.dp), contentAlignment = Alignment.Center) {
        Text("Nenhum título de ${entity.label} encontrado.", color = Color(0xFFCBD5E1), fontSize = 13.sp)
    }
}

/**
 * A smaller 24dp spinner with a 2dp stroke, padded only vertically. It sits below the last row of
 * cards and uses less space than the full-page loading state.
 */
@Composable
private fun loadingMoreContent() {
    Box(Modifier.fillMaxWidth().padding(vertical = 12.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = OrangePrimary, strokeWidth = 2.dp, modifier = Modifier.size(24.dp))
    }
}

/** Cell content of the grid: one movie or series card per entry. */
private fun gridItemContent(
    gridItems: List<BrandGridItem>,
    firstGridCardRequester: FocusRequester,
    favoriteIds: Set<String>?,
    favorites: List<FavoriteItem>,
    onOpenMovie: (MovieItem) -> Unit,
    onToggleFavoriteMovie: (MovieItem) -> Unit,
    onToggleFavoriteSeries: ((SeriesItem) -> Unit)?,
    onOpenSeries: (SeriesItem) -> Unit,
): @Composable LazyGridItemScope.(Int) -> Unit = { index ->
    BrandCatalogDetailScreenGridItem(
        gridItems, firstGridCardRequester, favoriteIds.orEmpty(), favorites, onOpenMovie, onToggleFavoriteMovie,
        onToggleFavoriteSeries, onOpenSeries,
    )(this, index)
}

// Spans of the hero, filter, loading, empty and loading-more rows: each takes the whole line.
internal fun itemSpan(scope: LazyGridItemSpanScope) = GridItemSpan(scope.maxLineSpan)

/**
 * maxLineSpan is the grid's current column count. With 3 columns, each of these functions returns
 * GridItemSpan(3), so the row always fills a whole line however many columns the width gives.
 */
internal fun itemSpan1(scope: LazyGridItemSpanScope) = GridItemSpan(scope.maxLineSpan)

internal fun itemSpan2(scope: LazyGridItemSpanScope) = GridItemSpan(scope.maxLineSpan)

internal fun itemSpan3(scope: LazyGridItemSpanScope) = GridItemSpan(scope.maxLineSpan)

internal fun itemSpan4(scope: LazyGridItemSpanScope) = GridItemSpan(scope.maxLineSpan)
