/*
 * Forces one manifest refresh, then clears the background-revalidation flag whether or not the
 * refresh succeeds.
 */
package com.dalrotix.app.data.repository

private suspend fun revalidateManifestEntriesOnce() {
    try {
        StreamingCatalogRepository.getManifestEntries(forceRefresh = true)
    } finally {
        StreamingCatalogRepository.isBackgroundRevalidatingManifest = false
    }
}
