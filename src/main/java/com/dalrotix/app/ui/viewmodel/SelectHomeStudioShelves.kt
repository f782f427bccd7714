/*
 * Writes fetched studio shelves into the view model's home maps, marking each fetched key
 * attempted and not exhausted, and marks the movie or series key exhausted when it ends up with no
 * shelf.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.repository.CatalogShelfResult

internal class SelectHomeStudioShelves(
    private val results: List<CatalogShelfResult>,
    private val model: DalroTixViewModel,
    private val movieKey: String,
    private val seriesKey: String
) {
    internal fun run() {
        val fetchedKeys = results.map { it.key }.toSet()
        results.forEach { r ->
            model.homeCatalogShelves[r.key] = r.carousel
            model.homeCatalogAttemptedKeys[r.key] = true
            model.homeCatalogExhaustedKeys[r.key] = false
            // With skip support, a rawCount of 14 gives no more pages and a rawCount of 15 gives
            // more.
            model.homeCatalogHasMoreKeys[r.key] = r.entry.supportsSkip && r.rawCount >= 15
        }
        // Keys that produced no shelf are marked exhausted
        if (movieKey !in model.homeCatalogShelves && movieKey !in fetchedKeys) {
            model.homeCatalogExhaustedKeys[movieKey] = true
        }
        if (seriesKey !in model.homeCatalogShelves && seriesKey !in fetchedKeys) {
            model.homeCatalogExhaustedKeys[seriesKey] = true
        }
    }
}
