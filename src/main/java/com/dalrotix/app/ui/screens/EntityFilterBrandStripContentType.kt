package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.repository.CatalogEntityOption

/** `(Int) -> Any?` used as the `itemsIndexed` content type; all items share the null type. */
internal class EntityFilterBrandStripContentType(
    private val items: List<CatalogEntityOption>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Throws on an out-of-range index; otherwise every item shares the null content type.
        items[index]
        return null
    }
}
