/*
 * Wraps seriesKey as a key function that takes an index and a series item.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.SeriesItem

private class SeriesItemKeyLambda : (Int, SeriesItem) -> Any {
    override fun invoke(index: Int, series: SeriesItem): Any {
    return seriesKey(index, series)
}


}
