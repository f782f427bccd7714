/*
 * Casts an untyped index and item, then asks favoritesItemKey for the lazy-list key.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.FavoriteItem

class FavoritesKeyLambda : Function2<Any?, Any?, Any?> {
    /**
     * A non-Int index or a null or non-FavoriteItem item throws ClassCastException.
     */
    override fun invoke(index: Any?, item: Any?): Any? = favoritesItemKey(index as Int, item as FavoriteItem)
}
