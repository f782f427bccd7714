package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.SeriesItem

@Composable
fun LazyItemScope.SeriesItemContent(
    index: Int,
    items: List<SeriesItem>,
    effectiveFavoriteIds: Set<String>,
    favorites: List<FavoriteItem>,
    onToggleFavorite: ((SeriesItem) -> Unit)?,
    onOpenSeries: (SeriesItem) -> Unit
) {
    val item = items[index]
    // The item flag wins; otherwise a non-empty id set is checked, else favorites are scanned by
    // contentId.
    val isFavorite = item.isFavorite || if (effectiveFavoriteIds.isNotEmpty()) {
        effectiveFavoriteIds.contains(item.id)
    } else favorites.any { it.contentId == item.id }
    SeriesMediaCard(
        item = item,
        isFavorite = isFavorite,
        onClick = { onOpenSeries(item) },
        onToggleFavorite = onToggleFavorite?.let { cb -> { cb(item) } },
        compactReviewBadge = true,
        index = index
    )
}
