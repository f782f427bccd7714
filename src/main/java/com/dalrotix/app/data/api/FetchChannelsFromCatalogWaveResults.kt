/*
 * Fetches one page of an addon catalog, parses its metas into live channels, and records each
 * channel's addon base, type and query suffix in channelToEndpointRegistry. The returned count is
 * the raw number of metas, which can differ from the number of parsed channels.
 */
package com.dalrotix.app.data.api

import com.dalrotix.app.data.model.LiveChannel
import org.json.JSONObject

internal fun ReiDosCanaisApiService.fetchChannelsFromCatalogWaveResults(
    activeGenrePath: String,
    type: String,
    id: String,
    skip: Int,
    addonBase: String,
    querySuffix: String,
    playlistId: String,
    catalog: ReiDosCanaisApiService.DiscoveredLiveCatalogInfo,
): Pair<Int, List<LiveChannel>> {
    // The genre path takes skip after "&": "/genre=News" with skip 100 gives
    // "/catalog/tv/x/genre=News&skip=100.json".
    val path =
        if (activeGenrePath.isNotBlank()) {
            "/catalog/$type/$id$activeGenrePath&skip=$skip.json"
        } else {
            "/catalog/$type/$id/skip=$skip.json"
        }
    val url = buildAddonEndpointUrl(addonBase, path, querySuffix)
    // A failed request or a missing metas array returns a count of zero and no channels.
    val catJson = executeGet(url) ?: return 0 to emptyList()
    val metas = JSONObject(catJson).optJSONArray("metas") ?: return 0 to emptyList()
    val channels =
        parseStremioLiveMetasArray(
            metas,
            addonBase,
            playlistId,
            type,
            catalog.addonName,
            querySuffix,
        )
    for (channel in channels) {
        channelToEndpointRegistry[channel.id] =
            ChannelEndpointInfo(
                addonBase,
                type,
                querySuffix,
            )
    }
    return metas.length() to channels
}
