/*
 * Binds one series to the details callback, yielding a no-argument click handler.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.SeriesItem

internal class OpenSeriesDetailsAction(
    private val onOpenSeriesDetails: (SeriesItem) -> Unit,
    private val series: SeriesItem
) : () -> Unit {
    override fun invoke() {
        onOpenSeriesDetails(series)
    }
}
