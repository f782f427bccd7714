/*
 * Computes a lazy-list key by passing the index and the item at that index to key.
 */
package com.dalrotix.app.ui.screens

private class EpisodeSheetItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(index, items[index])
}
