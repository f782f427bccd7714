/*
 * Reports a cached series' seasons to the callback only when there are any. An empty list triggers
 * no call.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.SeasonItem
import com.dalrotix.app.data.model.SeriesItem

private fun notifySeasonsIfAvailable(
    cachedSeries: SeriesItem,
    onLoaded: (List<SeasonItem>) -> Unit,
) {
    if (cachedSeries.seasons.isNotEmpty()) {
        onLoaded(cachedSeries.seasons)
    }
}
