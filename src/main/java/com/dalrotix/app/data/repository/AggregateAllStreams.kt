/*
 * Gathers every playable stream for one title or episode. It builds the add-on provider list and
 * the M3U/Xtream provider list, then runs all fetching inside a supervisorScope and returns the
 * merged, sorted result.
 */
package com.dalrotix.app.data.repository

import android.content.Context
import com.dalrotix.app.data.model.MediaStreamItem
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.supervisorScope

suspend fun StreamAggregationRepository.aggregateAllStreams(
    context: Context,
    imdbId: String?,
    tmdbId: Int?,
    title: String?,
    isSeries: Boolean,
    seasonNum: Int?,
    episodeNum: Int?,
    originalTitle: String? = null,
    year: String? = null
): List<MediaStreamItem> = coroutineScope {
    // Only the application context is passed on, so the provider lookup and the fetch coroutines
    // do not keep the caller's own Context.
    val appContext = context.applicationContext
    val (dedupedAddons, m3uDescriptors) = discoverAndDeduplicateProviders(appContext)

    // In a supervisorScope, a failing fetch coroutine does not cancel its sibling fetches.
    supervisorScope {
        collectAggregatedStreams(
            dedupedAddons = dedupedAddons,
            appContext = appContext,
            imdbId = imdbId,
            tmdbId = tmdbId,
            title = title,
            isSeries = isSeries,
            seasonNum = seasonNum,
            episodeNum = episodeNum,
            originalTitle = originalTitle,
            year = year,
            m3uDescriptors = m3uDescriptors
        )
    }
}
