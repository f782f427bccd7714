/*
 * Starts one inspectAddonCatalogs call per URL on Dispatchers.IO so they run in parallel, then
 * awaits them in input order, so each result lines up with its URL.
 */
package com.dalrotix.app.data.api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.fetchChannelCategoriesCatalogsNested(
    addonUrls: List<String>,
): List<List<ReiDosCanaisApiService.DiscoveredLiveCatalogInfo>> =
    addonUrls
        .map { url -> async(Dispatchers.IO) { inspectAddonCatalogs(url) } }
        .map { it.await() }
