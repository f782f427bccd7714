/*
 * Returns the favorite stored under the series' id, or null, which fits applySeriesFavorite's
 * existing argument.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.SeriesItem

suspend fun DalroTixViewModel.findSeriesFavorite(series: SeriesItem): FavoriteItem? {
    val db = db
    return db.favoriteDao().getFavoriteByContentId(series.id)
}
