/*
 * Adds one series card for each item to a lazy list scope, passing favorites and callbacks through
 * to seriesCarouselCard.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.SeriesItem

private class SeriesItemsLambda(
    private val seriesItems: List<SeriesItem>,
    private val favoriteIds: Set<String>,
    private val favorites: List<FavoriteItem>,
    private val onOpenSeries: (SeriesItem) -> Unit,
    private val onToggleFavorite: (SeriesItem) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
    // Both the key lambda and the card read the same list position, so each card's key matches the
    // item it draws.
    scope.items(seriesItems.size, key = { idx -> seriesKey(idx, seriesItems[idx]) }) { idx ->
        seriesCarouselCard(seriesItems[idx], favoriteIds, favorites, onOpenSeries, onToggleFavorite)
    }
}


}
