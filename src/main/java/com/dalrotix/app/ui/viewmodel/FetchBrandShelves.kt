/*
 * Starts the platform shelf fetch and one fetch per editorial entry together in one coroutine
 * scope, then returns both result lists as a pair, platform first.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.repository.CatalogGroup
import com.dalrotix.app.data.repository.CatalogShelfResult
import com.dalrotix.app.data.repository.NormalizedCatalogEntry
import com.dalrotix.app.data.repository.StreamingCatalogRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun DalroTixViewModel.fetchBrandShelves(
    editorialEntries: List<NormalizedCatalogEntry>,
    entries: List<NormalizedCatalogEntry>,
): Pair<List<CatalogShelfResult>, List<CatalogShelfResult>> = coroutineScope {
    // Every request is launched before any await, so they run concurrently; a failing child
    // cancels the whole scope.
    val platformDeferred = async { StreamingCatalogRepository.fetchShelvesForEntity(CatalogGroup.PLATFORM, selectedHomePlatformId, entries) }
    val editorialDeferreds = editorialEntries.map { entry ->
        async { StreamingCatalogRepository.fetchCatalogShelf(entry, 0) }
    }
    // Editorial fetches returning null are dropped, so the second list may be shorter than
    // editorialEntries.
    platformDeferred.await() to editorialDeferreds.mapNotNull { it.await() }
}
