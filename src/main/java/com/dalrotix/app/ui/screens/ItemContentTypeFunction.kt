/*
 * Gives a lazy list one content type per index, returning "series" for every in-range index.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.SeriesItem

private class ItemContentTypeFunction(
    private val items: List<SeriesItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        @Suppress("UNUSED_VARIABLE") val item = items[index]
        return "series"
    }
}
