package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.FavoriteItem

/** Looks up the favorite stored for a content id, or null if there is none. */
internal suspend fun DalroTixViewModel.findFavorite(contentId: String): FavoriteItem? =
    db.favoriteDao().getFavoriteByContentId(contentId)
