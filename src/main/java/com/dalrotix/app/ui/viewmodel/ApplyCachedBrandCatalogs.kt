package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.repository.CatalogShelfResult
import com.dalrotix.app.data.repository.NormalizedCatalogEntry

/** Entrega à UI as prateleiras já em cache na inicialização. */
internal fun DalroTixViewModel.applyCachedBrandCatalogs(
    seedEntries: List<NormalizedCatalogEntry>,
    cachedAtBoot: List<CatalogShelfResult>
) {
    // Seed entries are added only when the list is empty, so an existing list is not duplicated.
    if (homeCatalogEntries.isEmpty()) {
        homeCatalogEntries.addAll(seedEntries)
    }
    cachedAtBoot.forEach { result ->
        homeCatalogShelves[result.key] = result.carousel
        homeCatalogAttemptedKeys[result.key] = true
        // A cached shelf counts as attempted and never starts as exhausted.
        homeCatalogExhaustedKeys[result.key] = false
        // Há próxima página quando o catálogo suporta skip e retornou ao menos 15 itens.
        val hasMore =
            result.entry.supportsSkip &&
                result.rawCount >= 15
        homeCatalogHasMoreKeys[result.key] = hasMore
    }
    // Only the cine movie shelf and the TV series shelf of the selected platform decide this.
    val hasAny =
        homeCatalogShelves.containsKey("movie_cine_$selectedHomePlatformId") ||
            homeCatalogShelves.containsKey(
                "series_tv_$selectedHomePlatformId"
            )
    // Loading stays on until at least one of those two shelves is present.
    isLoadingHomePlatform = !hasAny
}
