/*
 * Runs one search query against many discovered live catalogs in parallel and parses each reply
 * into LiveChannel objects. Each catalog gets its own IO coroutine, but catalogs with the same
 * addon base URL share one semaphore, so at most three of their requests run at once. The result
 * holds one list per catalog, in input catalog order.
 */
package com.dalrotix.app.data.api

import com.dalrotix.app.data.model.LiveChannel
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import org.json.JSONObject

internal suspend fun ReiDosCanaisApiService.searchLiveCatalogs(
    catalogs: List<ReiDosCanaisApiService.DiscoveredLiveCatalogInfo>,
    searchSemaphores: ConcurrentHashMap<String, Semaphore>,
    encoded: String
): List<List<LiveChannel>> = coroutineScope {
    catalogs.map { info ->
        // Um semaforo por addon limita as buscas simultaneas no mesmo host.
        val sem = searchSemaphores.getOrPut(info.addonBaseUrl) { Semaphore(3) }
        async(Dispatchers.IO) {
            searchLiveCatalog(sem, info, encoded)
        }
    }.map { it.await() }
}

private suspend fun ReiDosCanaisApiService.searchLiveCatalog(
    semaphore: Semaphore,
    info: ReiDosCanaisApiService.DiscoveredLiveCatalogInfo,
    encoded: String
): List<LiveChannel> {
    return semaphore.withPermit {
        val endpoint = ReiDosCanaisApiService.buildAddonEndpointUrl(
            info.addonBaseUrl,
            "/catalog/${info.catalogType}/${info.catalogId}/search=$encoded.json",
            info.querySuffix
        )
        // A failed request or a reply without a metas array gives an empty list for this catalog
        // instead of failing the whole search; a body that is not JSON still throws.
        val body = ReiDosCanaisApiService.executeGet(endpoint) ?: return emptyList()
        val metas = JSONObject(body).optJSONArray("metas") ?: return emptyList()
        ReiDosCanaisApiService.parseStremioLiveMetasArray(
            metas = metas,
            addonBaseUrl = info.addonBaseUrl,
            playlistId = ReiDosCanaisApiService.buildAddonPlaylistId(info.addonName),
            catalogType = info.catalogType,
            addonName = info.addonName,
            qs = info.querySuffix
        )
    }
}
