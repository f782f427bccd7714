/*
 * Builds each item key by passing the index and items[index] to key; an invalid index throws.
 */
package com.dalrotix.app.ui.screens

class ShelfItemsKey2(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        key(index, items[index])
}
