/*
 * Fetches, through the favorite DAO, the favorite whose content id equals the channel's id, or
 * null.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.LiveChannel

suspend fun DalroTixViewModel.findChannelFavorite(channel: LiveChannel): FavoriteItem? {
    val db = db
    return db.favoriteDao().getFavoriteByContentId(channel.id)
}
