/*
 * Passes an addon's URL and name to the service and returns the live catalogs it discovers.
 */
package com.dalrotix.app.data.api

suspend fun inspectDiscoveredCatalogs(url: String, addonName: String): List<ReiDosCanaisApiService.DiscoveredLiveCatalogInfo> {
    return ReiDosCanaisApiService.inspectLiveCatalogs(url, addonName)
}
