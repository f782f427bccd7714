/*
 * Appends another page of Stremio catalog items to an existing home shelf, converting them to
 * series or movie items by the entry type, and clears the shelf's has-more flag when paging should
 * stop; a missing shelf key does nothing.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.StremioMetaItem
import com.dalrotix.app.data.repository.NormalizedCatalogEntry

internal suspend fun loadMoreHomeCatalogShelf(
    model: DalroTixViewModel,
    key: String,
    nextMetas: List<StremioMetaItem>,
    entry: NormalizedCatalogEntry
) {
    val current = model.homeCatalogShelves[key] ?: return
    // An empty page ends paging for this shelf.
    if (nextMetas.isEmpty()) {
        model.homeCatalogHasMoreKeys[key] = false
        return
    }
    if (entry.type == "series") {
        val existingIds = current.series.map { it.id }.toSet()
        val items = nextMetas.map { it.toSeriesItem("", current.title) }.filter { it.id !in existingIds }
        // If every fetched item is already on the shelf, paging stops even when the page was full.
        if (items.isEmpty()) {
            model.homeCatalogHasMoreKeys[key] = false
            return
        }
        model.homeCatalogShelves[key] = current.copy(series = current.series + items.distinctBy { it.id })
        // A page with fewer than 15 entries means the catalog has no more results
        if (nextMetas.size < 15) {
            model.homeCatalogHasMoreKeys[key] = false
        }
    } else {
        val existingIds = current.movies.map { it.id }.toSet()
        val items = nextMetas.map { it.toMovieItem("", current.title) }.filter { it.id !in existingIds }
        if (items.isEmpty()) {
            model.homeCatalogHasMoreKeys[key] = false
            return
        }
        model.homeCatalogShelves[key] = current.copy(movies = current.movies + items.distinctBy { it.id })
        // Same rule as the series branch: a 9-item page stops paging, a 15-item page does not.
        if (nextMetas.size < 15) {
            model.homeCatalogHasMoreKeys[key] = false
        }
    }
}
