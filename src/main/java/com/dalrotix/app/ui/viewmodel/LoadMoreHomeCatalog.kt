/*
 * Fetches the next page of a catalog entry and hands it to loadMoreHomeCatalogShelf on the main
 * thread; exceptions from the fetch propagate to the caller.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.repository.NormalizedCatalogEntry
import com.dalrotix.app.data.repository.StreamingCatalogRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Busca a página seguinte de metas do catálogo e atualiza o estado da UI. */
suspend fun DalroTixViewModel.loadMoreHomeCatalogPage(
    entry: NormalizedCatalogEntry,
    currentCount: Int,
    key: String
) {
    try {
        val moreRaw = StreamingCatalogRepository.fetchCatalogMetas(entry, currentCount)
        withContext(Dispatchers.Main) {
            loadMoreHomeCatalogShelf(this@loadMoreHomeCatalogPage, key, moreRaw, entry)
        }
    } finally {
        // Runs even when the fetch throws, so the key's loading flag is always cleared on the main
        // thread.
        withContext(Dispatchers.Main) {
            homeCatalogLoadingKeys[key] = false
        }
    }
}
