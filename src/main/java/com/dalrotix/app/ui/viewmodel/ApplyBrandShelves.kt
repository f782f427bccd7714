/*
 * Stores each fetched shelf and its paging state by key, swaps the brand carousels for the
 * platform shelves, then ends platform loading.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.repository.CatalogShelfResult

internal fun DalroTixViewModel.applyBrandShelves(
    allInitial: List<CatalogShelfResult>,
    platformResults: List<CatalogShelfResult>,
) {
    allInitial.forEach { result ->
        homeCatalogShelves[result.key] = result.carousel
        homeCatalogAttemptedKeys[result.key] = true
        // Every refetched key starts as not exhausted, even if an earlier load had marked it
        // exhausted.
        homeCatalogExhaustedKeys[result.key] = false
        // A shelf with at least 15 raw items may have further pages
        homeCatalogHasMoreKeys[result.key] =
            result.entry.supportsSkip && result.rawCount >= 15
    }
    brandCatalogCarousels.clear()
    brandCatalogCarousels.addAll(platformResults.map(CatalogShelfResult::carousel))
    isLoadingHomePlatform = false
}
