/*
 * Adapts a SeriesItem callback to an untyped one-argument function; any argument that isn't a
 * SeriesItem, null included, makes the cast throw.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.SeriesItem

internal class SeriesCategoryItemOpenAction(
    private val function: (SeriesItem) -> Unit
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return function(p1 as SeriesItem)
    }
}
