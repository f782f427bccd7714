/*
 * Deletes the stored favorite by its content id from the database.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.FavoriteItem

internal suspend fun DalroTixViewModel.removeFavoriteItem(fav: FavoriteItem) {
    db.favoriteDao().deleteFavoriteByContentId(fav.contentId)
}
