/*
 * Forces a manifest refresh, then clears the repository's background-revalidation flag even if the
 * refresh throws.
 */
package com.dalrotix.app.data.repository

private suspend fun revalidateManifestEntries() {
    try {
        StreamingCatalogRepository.getManifestEntries(forceRefresh = true)
    } finally {
        StreamingCatalogRepository.isBackgroundRevalidatingManifest = false
    }
}
