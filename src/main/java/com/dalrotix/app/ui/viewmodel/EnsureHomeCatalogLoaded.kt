package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.repository.CatalogShelfResult
import com.dalrotix.app.data.repository.NormalizedCatalogEntry
import com.dalrotix.app.data.repository.StreamingCatalogRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

internal suspend fun DalroTixViewModel.loadHomeCatalogPage(
    entry: NormalizedCatalogEntry,
    key: String
) {
    try {
        // A catalog that answers nothing (the repository throws "empty:" or "unmapped:") counts as no shelf.
        var shelf = runCatching { StreamingCatalogRepository.fetchCatalogShelf(entry, 0) }.getOrNull()
        // Retry once after a short pause when the first fetch returns nothing
        if (shelf == null) {
            delay(550L)
            shelf = runCatching { StreamingCatalogRepository.fetchCatalogShelf(entry, 0) }.getOrNull()
        }
        // Shelf can still be null here if both attempts came back empty.
        withContext(Dispatchers.Main) { HomeCatalogShelfUpdate(this@loadHomeCatalogPage, key, Ref.ObjectRef<CatalogShelfResult?>().also { it.element = shelf })() }
    } finally {
        // Runs even when the update is cancelled.
        withContext(NonCancellable + Dispatchers.Main) { homeCatalogLoadingKeys[key] = false }
    }
}
