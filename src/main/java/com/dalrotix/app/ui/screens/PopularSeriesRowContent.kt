package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.ui.AppNavTab

internal class PopularSeriesRowContent(
    private val onNavigate: (AppNavTab) -> Unit,
    private val popularSeries: List<SeriesItem>,
    private val onOpenSeries: (SeriesItem) -> Unit,
    private val isDpadMode: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Keying remember on onNavigate keeps one lambda instance per navigation callback.
            // That instance always routes to AppNavTab.SERIES.
            SectionHeaderWithAction(
                "Séries populares",
                "Ver todos",
                remember(onNavigate) { { onNavigate(AppNavTab.SERIES) } })
            // Because this reads the state, changing isDpadMode recomposes the row and switches
            // the gap between 6 dp and 3 dp.
            Spacer(Modifier.height(if (isDpadMode.value) 6.dp else 3.dp))
            SeriesHorizontalCarousel(
                popularSeries,
                null,
                onOpenSeries,
                false,
                null,
            )
        }
    }
}
