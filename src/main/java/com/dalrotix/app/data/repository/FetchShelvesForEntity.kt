/*
 * Fetches first-page shelves for one entity: matching manifest entries are fetched concurrently,
 * movie catalogs first, and entries whose fetch yields null are dropped.
 */
package com.dalrotix.app.data.repository

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun fetchShelvesForEntity(
    manifestEntries: List<NormalizedCatalogEntry>? = null,
    group: CatalogGroup,
    entityId: String
): List<CatalogShelfResult> = coroutineScope {
    val entries = manifestEntries ?: StreamingCatalogRepository.getManifestEntries()
    // Studio slugs carry a prefix; matching ignores case.
    val targetSlug = if (group == CatalogGroup.STUDIO) "estudio_$entityId" else entityId
    entries.filter {
        it.group == group && it.slug.equals(targetSlug, ignoreCase = true)
    }
        // Movie catalogs come before the others
        .sortedBy { if (it.type == "movie") 0 else 1 }
        .map { async { StreamingCatalogRepository.fetchCatalogShelf(it, 0) } }
        .map { it.await() }
        .filterNotNull()
}
