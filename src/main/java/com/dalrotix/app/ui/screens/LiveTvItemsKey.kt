package com.dalrotix.app.ui.screens

// Stable key for each row, computed from its index and item.
class LiveTvItemsKey(private val key: (index: Int, item: Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    /**
     * The caller's key function gets both the index and its item. An index outside items throws
     * before the key is computed.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
