/*
 * Loads home shelves for one platform: it reads the loaded entries on the main thread, falls back
 * to the manifest when there are none, fetches platform shelves in the caller's context, and
 * applies them on the main thread.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.repository.CatalogGroup
import com.dalrotix.app.data.repository.StreamingCatalogRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal class SelectHomePlatformLoad(
    private val platformId: String,
    private val model: DalroTixViewModel,
    private val movieKey: String,
    private val seriesKey: String,
    private val myGen: Long
) {
    internal suspend fun run() {
        try {
            // Falls back to the full manifest when no entries are loaded yet
            val keys = withContext(Dispatchers.Main) { model.homeCatalogEntries.toList() }.ifEmpty {
                StreamingCatalogRepository.getManifestEntries()
            }
            val results = StreamingCatalogRepository.fetchShelvesForEntity(CatalogGroup.PLATFORM, platformId, keys)
            withContext(Dispatchers.Main) {
                model.applyHomePlatformResults(results, movieKey, seriesKey)
            }
        } finally {
            // NonCancellable lets the loading flag for myGen be cleared even after cancellation,
            // where a plain withContext would throw instead of running the block.
            withContext(NonCancellable + Dispatchers.Main) {
                model.clearHomePlatformLoading(myGen)
            }
        }
    }
}
