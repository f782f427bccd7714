package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.repository.NormalizedCatalogEntry

/**
 * Gives every editorial shelf a null content type. An index outside items still throws.
 */
class HomeScreenEditorialShelfType(
    private val items: List<NormalizedCatalogEntry>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The item is read only for its index check; shelves share no content type.
        items[index]
        return null
    }
}
