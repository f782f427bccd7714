/*
 * Binds one favorite item to a removal callback, as a no-argument function that removes it.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.FavoriteItem

internal class FavoriteItemRemoveAction(
    private val onRemove: (FavoriteItem) -> Unit,
    private val item: FavoriteItem,
) : Function0<Unit> {
    override fun invoke() = onRemove(item)
}
