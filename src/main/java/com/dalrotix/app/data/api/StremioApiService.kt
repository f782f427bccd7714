/*
 * Declares the suspend calls the app uses to reach a Stremio-style addon from its base URL: the
 * manifest, one catalog, one item's meta and its streams, plus stream sources read from a JSON
 * URL.
 */
package com.dalrotix.app.data.api

import com.dalrotix.app.data.model.StremioManifest
import com.dalrotix.app.data.model.StremioMetaDetail
import com.dalrotix.app.data.model.StremioMetaItem
import com.dalrotix.app.util.StreamSource

interface StremioApiService {

    suspend fun getManifest(addonBaseUrl: String): StremioManifest?

    suspend fun getCatalog(
        addonBaseUrl: String,
        type: String,
        catalogId: String,
        extraArgs: String? = null
    ): List<StremioMetaItem>

    suspend fun getMeta(addonBaseUrl: String, type: String, id: String): StremioMetaDetail?

    suspend fun getStreams(addonBaseUrl: String, type: String, id: String): List<StreamSource>

    /**
     * Unlike the others, takes one full URL rather than an addon base URL with type and id.
     */
    suspend fun parseDynamicJson(url: String): List<StreamSource>
}
