package com.dalrotix.app.data.api

import com.dalrotix.app.data.model.LiveChannel
import kotlinx.coroutines.sync.Semaphore

suspend fun fetchAddonChannels(
    semaphore: Semaphore?,
    cat: ReiDosCanaisApiService.DiscoveredLiveCatalogInfo,
): List<LiveChannel> {
    // O semáforo limita quantos catálogos são buscados ao mesmo tempo
    semaphore!!.acquire()
    // Semaphore must be non-null; the permit is released even if the fetch throws.
    return try {
        ReiDosCanaisApiService.fetchChannelsFromCatalog(cat)
    } finally {
        semaphore.release()
    }
}
