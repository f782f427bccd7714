package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.repository.CatalogEntityOption

/** `(Int) -> Any` used as the `itemsIndexed` key: applies [key] to the index and its item. */
internal class EntityFilterBrandStripIndexedKey(
    private val key: (Int, CatalogEntityOption) -> Any,
    private val items: List<CatalogEntityOption>,
) : (Int) -> Any {
    /**
     * The index must lie within items. The key receives both the position and the item.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
