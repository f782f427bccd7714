/*
 * Starts one IO coroutine per add-on, one IO coroutine for the Saimo lookup and one
 * Default-dispatcher coroutine that handles all M3U/Xtream sources together. It then waits for
 * every result and merges them by deduplication key. The merged list is handed to the repository's
 * quality and priority sort.
 */
package com.dalrotix.app.data.repository

import android.content.Context
import com.dalrotix.app.data.model.MediaStreamItem
import com.dalrotix.app.data.model.StreamProviderDescriptor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun CoroutineScope.collectAggregatedStreams(
    dedupedAddons: List<StreamProviderDescriptor>,
    appContext: Context,
    imdbId: String?,
    tmdbId: Int?,
    title: String?,
    isSeries: Boolean,
    seasonNum: Int?,
    episodeNum: Int?,
    originalTitle: String?,
    year: String?,
    m3uDescriptors: List<StreamProviderDescriptor>
): List<MediaStreamItem> {
    // Add-on results come first in the merge, followed by Saimo and then M3U, so on equal priority
    // the earliest source in that order keeps the key.
    val addonDeferreds = dedupedAddons.map { addon ->
        async(Dispatchers.IO) {
            fetchAddonStreams(addon, imdbId, tmdbId, title, isSeries, seasonNum, episodeNum)
        }
    }
    val saimoDeferred = async(Dispatchers.IO) {
        fetchSaimoStreams(tmdbId, title, originalTitle, year, isSeries, seasonNum, episodeNum)
    }
    // All M3U/Xtream descriptors share this one coroutine instead of getting one coroutine each.
    val m3uDeferred = async(Dispatchers.Default) {
        fetchM3uStreams(
            m3uDescriptors = m3uDescriptors,
            appContext = appContext,
            imdbId = imdbId,
            title = title,
            originalTitle = originalTitle,
            year = year,
            isSeries = isSeries,
            seasonNum = seasonNum,
            episodeNum = episodeNum
        )
    }

    // On duplicate keys the stream whose origin has the lower priority value is kept
    val merged = (addonDeferreds.awaitAll() + listOf(saimoDeferred.await(), m3uDeferred.await()))
        .flatten()
        .fold(LinkedHashMap<String, MediaStreamItem>()) { acc, item ->
            val key = item.deduplicationKey
            val existing = acc[key]
            // The strict comparison keeps the first item on ties. With priorities 2 then 1 for the
            // same key, the second item replaces the first, but it keeps the first item's position
            // in the LinkedHashMap.
            if (existing == null || item.originType.priority < existing.originType.priority) {
                acc[key] = item
            }
            acc
        }
        .values
        .toList()

    // Order in the final list comes from this sort, not from fetch or merge order.
    return StreamAggregationRepository.sortStreamsByQualityAndPriority(appContext, merged)
}
