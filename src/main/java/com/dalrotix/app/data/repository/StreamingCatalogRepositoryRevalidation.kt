package com.dalrotix.app.data.repository

// Refetches the catalog page bypassing the cache, then releases the key so the next revalidation can run.
internal suspend fun StreamingCatalogRepository.revalidateCatalogMetas(
    entry: NormalizedCatalogEntry,
    alignedSkip: Int,
    cacheKey: String,
) {
    try {
        fetchCatalogMetas(entry, alignedSkip, forceRefresh = true)
    } finally {
        // Runs even if the fetch throws, so a failed refresh never blocks later revalidation.
        backgroundRevalidatingKeys.remove(cacheKey)
    }
}
