/*
 * Builds one vertical-carousel row for a local series category: a header, a 6 dp gap, then a
 * horizontal carousel of the category's series. All data comes from the constructor, so invoke
 * only lays it out. The gate receives localBaseIndex plus localIdx as its row index.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.util.TvOnDemandVerticalCarouselGate

/** Carrousel vertical « catégories locales » (même rangée TV que [SeriesGenreRow]). */
private class SeriesCategoryItemContent(
    private val localBaseIndex: Int,
    private val localIdx: Int,
    private val catName: String,
    private val catSeries: List<SeriesItem>,
    private val onOpenSeriesItem: (SeriesItem) -> Unit,
    private val selectedCategoryDetail: MutableState<SelectedSeriesCategory?>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        TvOnDemandVerticalCarouselGate(
            rowIndex = localBaseIndex + localIdx,
            title = catName,
            placeholderHeight = 252.dp,
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Keyed on catName, so the header keeps the same lambda until the name changes. A
                // click replaces selectedCategoryDetail with a new SelectedSeriesCategory holding
                // null and catName.
                val onHeaderClick = remember(catName) {
                    { selectedCategoryDetail.value = SelectedSeriesCategory(null, catName) }
                }
                CategoryCarouselHeader(
                    title = catName,
                    onSeeAll = onHeaderClick,
                )
                Spacer(Modifier.height(6.dp))
                // Keyed on onOpenSeriesItem, so the wrapper stays the same instance across
                // recompositions while that callback is unchanged.
                val onItemClick = remember(onOpenSeriesItem) {
                    { seriesItem: SeriesItem ->
                        onOpenSeriesItem(seriesItem)
                    }
                }
                // Caps the row: a category with 45 series shows its first 30 in list order, and
                // one with fewer than 30 shows them all.
                SeriesHorizontalCarousel(
                    series = catSeries.take(30),
                    onOpenSeries = onItemClick,
                )
            }
        }
    }
}
