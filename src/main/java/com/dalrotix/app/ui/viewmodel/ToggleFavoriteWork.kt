/*
 * Adds a live channel to favorites or removes it, depending on whether an existing favorite was
 * passed in.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.LiveChannel

internal suspend fun DalroTixViewModel.toggleFavoriteWork(existing: FavoriteItem?, channel: LiveChannel) {
    // Only the nullness of existing matters, because deletion uses channel.id. A new favorite for
    // channel id "42" gets the id "fav_42".
    if (existing != null) {
        db.favoriteDao().deleteFavoriteByContentId(channel.id)
    } else {
        db.favoriteDao().insertFavorite(
            FavoriteItem(
                id = "fav_${channel.id}",
                contentId = channel.id,
                type = ContentType.LIVE,
                title = channel.name,
                category = channel.category,
                streamUrl = channel.streamUrl,
                posterUrl = channel.logoUrl,
            ),
        )
    }
}
