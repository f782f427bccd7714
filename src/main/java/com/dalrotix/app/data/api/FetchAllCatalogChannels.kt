package com.dalrotix.app.data.api

import com.dalrotix.app.data.model.LiveChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Busca TODOS os canais de todos os catálogos em paralelo com limite de concorrência.
 * Retorna a lista combinada de LiveChannel dos addons.
 */
internal suspend fun fetchAllCatalogChannels(
    catalogs: List<ReiDosCanaisApiService.DiscoveredLiveCatalogInfo>,
    sem: Semaphore,
    playlistId: String
): List<LiveChannel> = coroutineScope {
    // Results keep catalog order; if any load throws, coroutineScope cancels the rest and
    // rethrows.
    catalogs.map { catalog ->
        async(Dispatchers.IO) {
            // Permit held for the whole load caps concurrent loads.
            sem.withPermit { ReiDosCanaisApiService.fetchChannelsFromCatalog(catalog, playlistId) }
        }
    }.map { it.await() }.flatten()
}
