/*
 * Loads home shelves for one studio: it snapshots the entries on the main thread, falls back to
 * the manifest if the snapshot is empty, fetches studio shelves, then stores them and clears the
 * loading flag on the main thread.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.repository.CatalogGroup
import com.dalrotix.app.data.repository.StreamingCatalogRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SelectHomeStudioLoad(
    private val studioId: String,
    private val model: DalroTixViewModel,
    private val movieKey: String,
    private val seriesKey: String,
    private val myGen: Long
) {
    internal suspend fun run() {
        try {
            // Falls back to the full manifest when no entries are loaded yet
            val keys = withContext(Dispatchers.Main) { HomeEntriesSnapshot(model).snapshot() }.ifEmpty {
                StreamingCatalogRepository.getManifestEntries()
            }
            val results = StreamingCatalogRepository.fetchShelvesForEntity(CatalogGroup.STUDIO, studioId, keys)
            withContext(Dispatchers.Main) {
                SelectHomeStudioShelves(results, model, movieKey, seriesKey).run()
            }
        } finally {
            withContext(Dispatchers.Main) {
                // SelectHomeStudioFinish clears the flag only when myGen still matches the latest
                // studio selection generation.
                SelectHomeStudioFinish(myGen, model).run()
            }
        }
    }
}
