/*
 * Chains the screen's own series list and every series collection held by the view model into one
 * lazy sequence, so a caller can stop at its first match without reading later sources.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

// Lazily walks every series source, in lookup order, to match a history item against.
internal fun allCandidateSeries(seriesList: SnapshotStateList<SeriesItem>, viewModel: DalroTixViewModel): Sequence<SeriesItem> = sequence {
    // The passed list is yielded first, so its items are found before duplicates in later sources.
    yieldAll(seriesList)
    yieldAll(viewModel.searchSeries)
    yieldAll(viewModel.popularSeries)
    yieldAll(viewModel.homePreviewSeries)
    viewModel.homeCategoryCarousels.forEach { yieldAll(it.series) }
    viewModel.brandCatalogCarousels.forEach { yieldAll(it.series) }
    viewModel.homeCatalogShelves.values.forEach { yieldAll(it.series) }
    viewModel.tmdbSeriesByGenre.values.forEach { yieldAll(it) }
}
