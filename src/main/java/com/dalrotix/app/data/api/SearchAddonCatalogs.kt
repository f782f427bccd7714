/*
 * Fetches live catalog info from several addons in parallel: each (name, url) pair runs
 * inspectLiveCatalogs on its own IO coroutine.
 */
package com.dalrotix.app.data.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun ReiDosCanaisApiService.searchAddonCatalogs(
    addonUrls: List<Pair<String, String>>
): List<ReiDosCanaisApiService.DiscoveredLiveCatalogInfo> = coroutineScope {
    // Results are awaited in input order and joined into one flat list; a failing fetch cancels
    // the scope and propagates.
    addonUrls.map { (name, url) ->
        async(Dispatchers.IO) {
            fetchLiveCatalog(url, name)
        }
    }.map { it.await() }.flatten()
}

private suspend fun ReiDosCanaisApiService.fetchLiveCatalog(
    url: String,
    name: String
): List<ReiDosCanaisApiService.DiscoveredLiveCatalogInfo> {
    return ReiDosCanaisApiService.inspectLiveCatalogs(url, name)
}
