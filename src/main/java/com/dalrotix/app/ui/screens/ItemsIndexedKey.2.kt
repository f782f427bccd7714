package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.api.TmdbGenre

/**
 * Adapts an (index, genre) key to index-only form; index must lie within items.
 */
class ItemsIndexedKey(
    private val key: (Int, TmdbGenre) -> Any,
    private val items: List<TmdbGenre>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
