/*
 * Shows a pending initial series at once, asks for its seasons, then clears the pending value. The
 * seasons callback may run after this returns, and it writes a copy of the original item rather
 * than the state's current value. A null initialSeries does nothing.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

import com.dalrotix.app.data.model.SeasonItem
import com.dalrotix.app.data.model.SeriesItem

internal fun loadSelectedSeriesDetails(
    initialSeries: SeriesItem?,
    onLoadDetails: (SeriesItem, (List<SeasonItem>) -> Unit) -> Unit,
    onClearInitialSeries: () -> Unit,
    selectedSeries: MutableState<SeriesItem?>
) {
    initialSeries?.let { item ->
        selectedSeries.value = item
        onLoadDetails(item, { loadedSeasons: List<SeasonItem> ->
            selectedSeries.value = item.copy(seasons = loadedSeasons)
        })
        onClearInitialSeries()
    }
}
