/*
 * Builds the series grid body the same way as the movie grid: one MovieCard per series keyed by
 * id, the shared requester only on the first card, and a full-width spinner row while loading. Its
 * parameter order differs from the movie version, with firstGridCardRequester before
 * onToggleFavorite, so callers must pass arguments in this order.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.SeriesItem

internal fun LazyGridScope.gridContent(
    seriesList: List<SeriesItem>,
    isLoading: Boolean,
    favoriteIds: Set<String>,
    favorites: List<FavoriteItem>,
    onOpenSeries: (SeriesItem) -> Unit,
    firstGridCardRequester: FocusRequester,
    onToggleFavorite: (SeriesItem) -> Unit,
) {
    items(
        count = seriesList.size,
        key = { idx -> seriesList[idx].id },
    ) { idx ->
        val series = seriesList[idx]
        MovieCard(
            title = series.name,
            posterUrl = series.posterUrl,
            isFavorite = favoriteIds.contains(series.id),
            focusRequester = if (idx == 0) firstGridCardRequester else null,
            posterAspectRatio = 9f / 14f,
            onClick = { onOpenSeries(series) },
            onToggleFavorite = { onToggleFavorite(series) },
        )
    }
    // While more pages load, a full-width spinner row follows the cards.
    if (isLoading) {
        // maxLineSpan makes the spinner fill a full row below the last cards.
        item(
            span = { GridItemSpan(maxLineSpan) },
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(24.dp),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }
        }
    }
}
