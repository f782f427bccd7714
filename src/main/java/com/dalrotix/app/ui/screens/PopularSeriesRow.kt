/*
 * Builds the popular series row: its composable invoke passes the row index, the title and a 248
 * dp placeholder height to the gate.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.ui.AppNavTab
import com.dalrotix.app.util.TvOnDemandVerticalCarouselGate

/**
 * Popular series row of the home screen list.
 */
internal class PopularSeriesRow(
    private val popularSeriesRowIndex: Int,
    private val onNavigate: (AppNavTab) -> Unit,
    private val popularSeries: List<SeriesItem>,
    private val onOpenSeries: (SeriesItem) -> Unit,
    private val isDpadModeDelegate: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
    ) {
        TvOnDemandVerticalCarouselGate(
            rowIndex = popularSeriesRowIndex,
            title = "Séries populares",
            placeholderHeight = 248.dp,
        ) {
            // The trailing () calls a PopularSeriesRowContent that is built anew each time this
            // content composes.
            PopularSeriesRowContent(onNavigate, popularSeries, onOpenSeries, isDpadModeDelegate)()
        }
    }
}
