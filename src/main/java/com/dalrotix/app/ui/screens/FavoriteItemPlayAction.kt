/*
 * Binds one favorite item to a play callback, as a no-argument function that plays it.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.FavoriteItem

internal class FavoriteItemPlayAction(
    private val onPlayFavorite: (FavoriteItem) -> Unit,
    private val item: FavoriteItem,
) : Function0<Unit> {
    override fun invoke() = onPlayFavorite(item)
}
