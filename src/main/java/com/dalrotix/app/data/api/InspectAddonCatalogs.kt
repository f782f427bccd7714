/*
 * Lists the live catalogs of one addon URL, using the "Addon" label.
 */
package com.dalrotix.app.data.api

import com.dalrotix.app.data.api.ReiDosCanaisApiService.DiscoveredLiveCatalogInfo

suspend fun inspectAddonCatalogs(addonUrl: String): List<DiscoveredLiveCatalogInfo> =
    ReiDosCanaisApiService.inspectLiveCatalogs(addonUrl, "Addon")
