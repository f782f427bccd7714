/*
 * Adapts an (index, meta item) key function to the index-only key lambda that a lazy grid expects.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.StremioMetaItem

class GridPosterKey(private val key: Function2<Int, StremioMetaItem, Any>, private val items: List<StremioMetaItem>) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        return key(index, items[index])
    }
}
