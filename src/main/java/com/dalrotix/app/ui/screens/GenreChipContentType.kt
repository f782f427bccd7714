package com.dalrotix.app.ui.screens

/**
 * Every chip shares one content type, so compositions are reusable between chips.
 */
class GenreChipContentType(private val items: List<String>) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        // The default content type is null for every item
        items[index]
        return null
    }
}
