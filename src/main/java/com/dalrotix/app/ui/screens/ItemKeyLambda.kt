package com.dalrotix.app.ui.screens

/**
 * Maps a lazy-list index to the key of the item at that index.
 */
internal class ItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The index must lie within items, or the list access throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}

// Chave de cada item da lista a partir do índice e do próprio item.
internal fun <T> itemKeyLambda(key: (index: Int, item: T) -> Any, items: List<T>): (Int) -> Any = { index ->
    key(index, items[index])
}
