/*
 * Toggles a series in the favorites table: only whether existing is null is checked, then the
 * favorite is deleted by series id or a SERIES favorite is inserted.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.SeriesItem

// Removes the series from favorites if it is already there, otherwise adds it.
suspend fun DalroTixViewModel.applySeriesFavorite(existing: FavoriteItem?, series: SeriesItem) {
    val db = db
    if (existing != null) {
        db.favoriteDao().deleteFavoriteByContentId(series.id)
    } else {
        // The row id is "fav_" plus the series id, so id 7 becomes "fav_7".
        val fav = FavoriteItem(
            id = "fav_" + series.id,
            contentId = series.id,
            type = ContentType.SERIES,
            title = series.name,
            category = series.category,
            streamUrl = series.posterUrl ?: "",
            posterUrl = series.posterUrl
        )
        db.favoriteDao().insertFavorite(fav)
    }
}
