/*
 * Provides grid key lambdas for series results. One takes an index and an item; the private
 * adapter takes the index alone and looks the item up.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.SeriesItem

// Grid item key for a series result.
internal class GlobalSearchSeriesKey : Function2<Int, SeriesItem, Any> {
  override fun invoke(`p1`: Int, `p2`: SeriesItem): Any =
      seriesResultKey(`p1`, `p2`)
}

private class GlobalSearchSeriesItemKey(
    private val key: (Int, SeriesItem) -> Any,
    private val items: List<SeriesItem>
) : (Int) -> Any {
    /**
     * It throws if the index is outside items.
     */
    override fun invoke(index: Int) = key(
        /* index = */ index,
        /* model = */ items[index],
    )
}
