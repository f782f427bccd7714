package com.dalrotix.app.ui.screens

/**
 * Adapts an (index, item) key to index-only form, for any item type (movies, genres); index must
 * lie within items.
 */
class ItemsIndexedKey<T>(private val key: (Int, T) -> Any?, private val items: List<T>) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        // An index outside items throws IndexOutOfBoundsException, and key may return null.
        return key.invoke(index, items.get(index))
    }
}
