/*
 * Stores fetched home shelves and their key markers in the view model's maps, then flags the movie
 * or series key as exhausted when it has no shelf.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.repository.CatalogShelfResult

/** Applique les résultats : carrousels + marqueurs de clés, sans toucher à [loadingHomePlatform]. */
suspend fun DalroTixViewModel.applyHomePlatformResults(
    results: List<CatalogShelfResult>,
    movieKey: String,
    seriesKey: String,
) {
    val fetchedKeys = results.map { it.key }.toSet()
    for (r in results) {
        homeCatalogShelves[r.key] = r.carousel
        homeCatalogAttemptedKeys[r.key] = true
        homeCatalogExhaustedKeys[r.key] = false
        // More pages are expected only when the entry supports skip and returned at least 15 raw
        // items, so 14 gives false.
        homeCatalogHasMoreKeys[r.key] =
            r.entry.supportsSkip && r.rawCount >= 15
    }
    // Checking this batch as well as the map keeps a key fetched just now from being flagged.
    if (!homeCatalogShelves.containsKey(movieKey) && movieKey !in fetchedKeys) {
        homeCatalogExhaustedKeys[movieKey] = true
    }
    if (!homeCatalogShelves.containsKey(seriesKey) && seriesKey !in fetchedKeys) {
        homeCatalogExhaustedKeys[seriesKey] = true
    }
}
