package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.repository.NormalizedCatalogEntry
import com.dalrotix.app.data.repository.StreamingCatalogRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun DalroTixViewModel.ensureHomeCatalogLoaded(
    entry: NormalizedCatalogEntry,
    key: String
) {
    try {
        var shelf = StreamingCatalogRepository.fetchCatalogShelf(entry, 0)
        // Retry once after a short pause when the first fetch returns nothing
        if (shelf == null) {
            delay(550L)
            shelf = StreamingCatalogRepository.fetchCatalogShelf(entry, 0)
        }
        // Shelf can still be null here if both attempts came back empty.
        withContext(Dispatchers.Main) { applyHomeCatalogShelf(key, shelf) }
    } finally {
        // Runs even when a fetch throws; that exception still reaches the caller after the flag
        // clears.
        withContext(Dispatchers.Main) { homeCatalogLoadingKeys[key] = false }
    }
}
