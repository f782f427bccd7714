package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.FavoriteItem

/** Returns every favorite, without filtering by ContentType. */
internal suspend fun DalroTixViewModel.loadAllFavorites(): List<FavoriteItem> =
    db.favoriteDao().getAllFavorites()
