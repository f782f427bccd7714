/*
 * Shows one genre row of series as a horizontal carousel: placeholder cards while the first page
 * loads, then real series cards with a metadata strip below. While scrolling, it asks for the next
 * page when the row nears its end. In TV mode it only pages while the row is focused, and it sends
 * focus back to the remembered card once items arrive. The same listState, slotConfig.rowTracker
 * and focus registry drive both the paging check and the focus handling.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.util.LocalStremioTvSlotConfig
import com.dalrotix.app.util.LocalTvContentFocusRegistry
import com.dalrotix.app.util.LocalTvOverlayActive

/**
 * An empty list that is not loading renders nothing, so the row takes up no space.
 */
@Composable
private fun SeriesCategoryCarouselRowContent(
    genreId: Int, genreName: String, seriesList: List<SeriesItem>,
    favoriteIds: Set<String>, favorites: List<FavoriteItem>,
    isLoading: Boolean, onLoadMore: () -> Unit, listState: LazyListState,
    trailingEndPadding: Dp, itemSpacing: Dp,
    isTvMode: MutableState<Boolean>,
    onToggleFavorite: (SeriesItem) -> Unit,
    onOpenSeries: (SeriesItem) -> Unit,
) {
    val slotConfig = LocalStremioTvSlotConfig.current
    val focusRegistry = LocalTvContentFocusRegistry.current
    val overlayActive = LocalTvOverlayActive.current
    // Pagina automaticamente quando o último item visível chega aos quatro itens finais.
    // Em TV, só pagina enquanto a fileira está focada.
    val shouldLoadMore by remember(slotConfig, listState, isTvMode.value) {
        // This is recomputed only when the layout info or the row's focus state changes. The
        // remember keys rebuild it when TV mode flips.
        derivedStateOf {
            if (isTvMode.value && !slotConfig.rowTracker.isRowFocused().value) {
                return@derivedStateOf false
            }
            val layoutInfo = listState.layoutInfo
            val totalItems = layoutInfo.totalItemsCount
            val lastVisibleItem = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            // Example: with 20 items and the last visible index at 16, 16 >= 16 gives true. A row
            // with fewer than 10 items never asks for more.
            totalItems >= 10 && lastVisibleItem >= (totalItems - 4)
        }
    }
    // This restarts whenever either key changes. snapshotFlow first emits the current value, so
    // when loading ends while the row is still near its end, onLoadMore runs again at once.
    LaunchedEffect(shouldLoadMore, isLoading) {
        snapshotFlow { shouldLoadMore }
            .collect { 
                if (it && !isLoading) {
                    onLoadMore()
                }
            }
    }

    // Em TV, devolve o foco ao item selecionado da fileira quando a lista passa a ter itens.
    LaunchedEffect(seriesList.isNotEmpty()) {
        // It does nothing while an overlay is shown or when the row already holds focus, so it
        // never pulls focus away from elsewhere.
        if (overlayActive) return@LaunchedEffect
        if (!isTvMode.value || seriesList.isEmpty()) return@LaunchedEffect
        if (slotConfig.rowTracker.isRowFocused().value) return@LaunchedEffect

        val selectedIndex = slotConfig.rowTracker.selectedIndex.value
        // This clamps a stale selection to the current list. For example, selectedIndex 12 with 8
        // items gives 7.
        val indexToFocus = selectedIndex.coerceAtMost(seriesList.size - 1)

        // coerceAtMost sets no lower bound, so this check also rejects a negative selectedIndex.
        if (indexToFocus in seriesList.indices) {
            val item = seriesList[indexToFocus]
            slotConfig.rowTracker.setFocusedItem(seriesList, item)
            // The tracker is updated first. Then the same card key is requested twice, about 200
            // ms and 800 ms later.
            delay(200L)
            focusRegistry.focusContent(MediaFocusKeys.seriesRow(item.id, indexToFocus))
            delay(600L)
            focusRegistry.focusContent(MediaFocusKeys.seriesRow(item.id, indexToFocus))
        }
    }

    if (seriesList.isEmpty() && isLoading) {
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(
                start = 16.dp,
                end = trailingEndPadding,
                top = if (isTvMode.value) 10.dp else 0.dp,
                bottom = if (isTvMode.value) 10.dp else 2.dp
            ),
            horizontalArrangement = Arrangement.spacedBy(itemSpacing)
        ) {
            // The seven placeholder keys include genreId, so skeleton keys differ from row to row.
            items(
                count = 7,
                key = { idx -> "skeleton_s_${genreId}_$idx" }
            ) {
                SkeletonCard(
                    modifier = Modifier
                        .width(slotConfig.cardWidth)
                        .aspectRatio(slotConfig.posterAspectRatio),
                    isLandscape = false
                )
            }
        }
    } else if (seriesList.isNotEmpty()) {
        Column(modifier = Modifier.fillMaxWidth()) {
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                state = listState,
                contentPadding = PaddingValues(
                    start = 16.dp,
                    end = trailingEndPadding,
                    top = if (isTvMode.value) 10.dp else 0.dp,
                    bottom = if (isTvMode.value) 6.dp else 2.dp
                ),
                horizontalArrangement = Arrangement.spacedBy(itemSpacing),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Adding the index to the key keeps keys unique even when the list holds the same
                // series id twice.
                itemsIndexed(
                    seriesList,
                    key = { index, it -> "${it.id}_$index" }
                ) { index, series ->
                    SeriesCard(
                        series = series,
                        isFavorite = series.id in favoriteIds || series.title in favoriteIds,
                        onToggleFavorite = { onToggleFavorite(series) },
                        focusIndex = index,
                        favorites = favorites,
                        onClick = { onOpenSeries(series) },
                    )
                }
            }

            // Metadados do card focado (TV) — abaixo da carousel; não sobrepõe o pôster.
            TvActiveSeriesCarouselMetadataStrip(
                seriesList = seriesList,
                categoryName = genreName,
            )
        }
    }
}
