/*
 * Downloads the four raw inputs for the Saimo channel list concurrently on the IO dispatcher and
 * returns them in a fixed order: catalogue, first playlist, second playlist, disabled-sources
 * JSON.
 */
package com.dalrotix.app.data.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal class FetchSaimoAndIptvSources {
        suspend operator fun invoke(): List<String> = coroutineScope {
            val catalogueDeferred = async(Dispatchers.IO) { fetchSaimoCatalogText() }
            val playlistDeferred = async(Dispatchers.IO) { fetchSaimoChannelsText() }
            val playlist2Deferred = async(Dispatchers.IO) { fetchIptvBrasilM3u() }
            val blacklistDeferred = async(Dispatchers.IO) { fetchDisabledSourcesJson() }
            // Inside coroutineScope, a failure in any fetch cancels the others and is rethrown to
            // the caller.
            listOf(
                catalogueDeferred.await(),
                playlistDeferred.await(),
                playlist2Deferred.await(),
                blacklistDeferred.await()
            )
        }
    }
