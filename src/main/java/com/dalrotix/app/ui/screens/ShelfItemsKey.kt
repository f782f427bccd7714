package com.dalrotix.app.ui.screens

/**
 * Chave de cada item: aplica [key] ao índice e ao item correspondente.
 */
class ShelfItemsKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * The index must lie within items, or the lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? =
        key(index, items[index])
}
