package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.StremioMetaItem

/**
 * Every poster shares one content type, so cells are reusable between items.
 */
class GridPosterContentType(private val items: List<StremioMetaItem>) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        // The default content type is null for every item
        items[index]
        return null
    }
}
