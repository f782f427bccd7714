package com.dalrotix.app.ui.screens

// Content type for the embed list: every row reports no content type.
class LiveTvItemsNullContentType(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing still throws for an index outside the list, even though the row's value is not
        // returned.
        items[index]
        return null
    }
}
