/*
 * Adapts a two-argument key function to the index-only key lambda a lazy list expects.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.repository.NormalizedCatalogEntry

class HomeScreenEditorialShelfKey(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<NormalizedCatalogEntry>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(index, items[index])
    }
}
