/*
 * Fetches every shelf for one catalog entity and publishes the results into the view model's home
 * catalog maps on the Main dispatcher. Catalog entries come from the view model, or from the
 * repository's manifest when the view model has none. After the shelves are stored, the movie and
 * series keys are marked exhausted if no shelf exists for them. Both keys always have their
 * loading flags cleared, even when fetching fails.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.repository.CatalogGroup
import com.dalrotix.app.data.repository.StreamingCatalogRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Carga todos los shelves de una marca (network/studio) y los publica en el estado de la home.
 */
class HomeBrandLoader(
    private val group: CatalogGroup,
    private val entityId: String,
    private val viewModel: DalroTixViewModel,
    private val movieKey: String,
    private val seriesKey: String
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        try {
            // The view model's list is copied on the Main dispatcher, and the manifest entries are
            // used only when that copy is empty.
            val entries = withContext(Dispatchers.Main) { viewModel.homeCatalogEntries.toList() }
                .ifEmpty { StreamingCatalogRepository.getManifestEntries() }
            // If this fetch throws, nothing is published, but the finally block still runs.
            val shelves = StreamingCatalogRepository.fetchShelvesForEntity(
                group = group,
                entityId = entityId,
                entries = entries
            )

            withContext(Dispatchers.Main) {
                val receivedKeys = shelves.map { it.key }.toSet()
                shelves.forEach { res ->
                    viewModel.homeCatalogShelves[res.key] = res.carousel
                    viewModel.homeCatalogAttemptedKeys[res.key] = true
                    viewModel.homeCatalogExhaustedKeys[res.key] = false
                    // More pages are expected only when the entry supports skipping and the fetch
                    // returned at least 15 raw items: 15 qualifies, 14 does not.
                    viewModel.homeCatalogHasMoreKeys[res.key] = res.entry.supportsSkip && res.rawCount >= 15
                }
                // A key is marked exhausted only when no shelf was stored for it earlier and none
                // arrived now, so an existing shelf is never marked exhausted.
                if (!viewModel.homeCatalogShelves.containsKey(movieKey) && movieKey !in receivedKeys) {
                    viewModel.homeCatalogExhaustedKeys[movieKey] = true
                }
                if (!viewModel.homeCatalogShelves.containsKey(seriesKey) && seriesKey !in receivedKeys) {
                    viewModel.homeCatalogExhaustedKeys[seriesKey] = true
                }
            }
        } finally {
            withContext(Dispatchers.Main) {
                viewModel.homeCatalogLoadingKeys[movieKey] = false
                viewModel.homeCatalogLoadingKeys[seriesKey] = false
            }
        }
    }
}
