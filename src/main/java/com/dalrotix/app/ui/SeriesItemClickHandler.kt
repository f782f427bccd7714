/*
 * Wraps another SeriesItem callback, routing each click through
 * RenderHomeScreenContent.onSeriesItemClick along with that callback.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.data.model.SeriesItem

class SeriesItemClickHandler(private val function: Function1<SeriesItem, Unit>) :
    Function1<SeriesItem, Unit> {
    override fun invoke(p1: SeriesItem) {
        RenderHomeScreenContent.onSeriesItemClick(function, p1)
    }
}
