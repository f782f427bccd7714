package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.api.TmdbGenre

class ItemsIndexedContentType(
    private val items: List<TmdbGenre>,
) : (Int) -> Any? {
    // No content type is used; the item is still read at the given index
    override fun invoke(index: Int): Any? {
        // An out-of-range index throws here, the same as in ItemsIndexedKey.
        items[index]
        return null
    }
}
