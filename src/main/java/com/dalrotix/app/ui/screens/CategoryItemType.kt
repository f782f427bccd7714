package com.dalrotix.app.ui.screens

/**
 * Returning null for every index puts all items in one content type.
 */
class CategoryItemType(
    private val items: List<Any>
) : (Int) -> Any? {
    // Reads the item but reports no content type.
    override fun invoke(index: Int): Any? = items[index].let { null }
}
