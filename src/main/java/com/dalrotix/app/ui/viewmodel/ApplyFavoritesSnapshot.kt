/*
 * Replaces the held favorites with a new full snapshot.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.FavoriteItem

internal fun DalroTixViewModel.applyFavoritesSnapshot(allFavs: List<FavoriteItem>) {
    favorites.clear()
    favorites.addAll(allFavs)
    // Favorites with a null contentId stay in the list but are left out of this set.
    favoriteIdsSet.value = allFavs.mapNotNull { it.contentId }.toSet()
}
