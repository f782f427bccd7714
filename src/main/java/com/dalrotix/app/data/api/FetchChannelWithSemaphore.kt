/*
 * Fetches one catalog's channels while holding a semaphore permit, released in finally so an
 * exception or cancellation never leaks the permit.
 */
package com.dalrotix.app.data.api

import com.dalrotix.app.data.model.LiveChannel
import kotlinx.coroutines.sync.Semaphore

private suspend fun ReiDosCanaisApiService.fetchChannelWithSemaphore(
    semaphore: Semaphore,
    catalog: ReiDosCanaisApiService.DiscoveredLiveCatalogInfo,
    preferredPlaylistId: String?
): List<LiveChannel> {
    semaphore.acquire()
    try {
        return fetchChannelsFromCatalog(catalog, preferredPlaylistId)
    } finally {
        semaphore.release()
    }
}
