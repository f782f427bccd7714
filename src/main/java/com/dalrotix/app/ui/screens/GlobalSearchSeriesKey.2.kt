package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.SeriesItem

/**
 * Builds a key from index and series; index must lie within items.
 */
private class GlobalSearchSeriesKey(
    private val key: (Int, SeriesItem) -> Any,
    private val items: List<SeriesItem>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(
        /* index = */ index,
        /* model = */ items[index],
    )
}
