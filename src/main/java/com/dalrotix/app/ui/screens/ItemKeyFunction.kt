/*
 * Builds a lazy-list key for an index by handing the index and its item to key.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.SeriesItem

private class ItemKeyFunction(
    private val key: (Int, SeriesItem) -> Any,
    private val items: List<SeriesItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
