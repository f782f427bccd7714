/*
 * Runs fetchSaimoDeferredChannels on IO alongside parallel addon catalog discovery, then fetches
 * channels for each catalog; it returns the addon channels first and the
 * fetchSaimoDeferredChannels result second.
 */
package com.dalrotix.app.data.api

import com.dalrotix.app.data.model.LiveChannel
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Semaphore

suspend fun CoroutineScope.loadLiveTvAndSports(
    addonList: List<Pair<String, String>>
): Pair<List<LiveChannel>, List<Pair<String, LiveChannel>>> {
    val saimoDeferred = async(Dispatchers.IO) { fetchSaimoDeferredChannels() }

    val addonCatalogsDeferred = addonList.map { (name, url) ->
        async(Dispatchers.IO) { inspectDiscoveredCatalogs(url, name) }
    }

    // Waits for every addon's catalogs before any channel fetch starts; flattening keeps addonList
    // order.
    val addonCatalogs = addonCatalogsDeferred.map { it.await() }.flatten()

    // Limits each addon base URL to 3 concurrent channel requests.
    val addonSemaphores = ConcurrentHashMap<String, Semaphore>()
    val addonChannelsDeferred = addonCatalogs.map { catalog ->
        val semaphore = addonSemaphores.getOrPut(catalog.addonBaseUrl) {
            Semaphore(3)
        }
        async(Dispatchers.IO) { fetchAddonChannels(semaphore, catalog) }
    }

    val addonChannelResults = addonChannelsDeferred.map { it.await() }.flatten()

    // Awaited last, so the fetchSaimoDeferredChannels job overlaps all of the addon work.
    return Pair(addonChannelResults, saimoDeferred.await())
}
