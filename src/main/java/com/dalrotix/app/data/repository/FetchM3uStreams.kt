/*
 * Asks M3UStreamProvider for streams matching the given media across all the M3U descriptors in
 * one call, and turns any failure other than cancellation into a logged empty list, so the caller
 * never sees it.
 */
package com.dalrotix.app.data.repository

import android.content.Context
import android.util.Log
import com.dalrotix.app.data.model.MediaStreamItem
import com.dalrotix.app.data.model.StreamProviderDescriptor
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun fetchM3uStreams(appContext: Context?, m3uDescriptors: List<StreamProviderDescriptor>, imdbId: String?, title: String?, originalTitle: String?, year: String?, isSeries: Boolean, seasonNum: Int?, episodeNum: Int?): List<MediaStreamItem> {
    return try {
        // A missing context counts as a provider failure and yields an empty list
        M3UStreamProvider.findStreamsForMedia(
            appContext!!,
            m3uDescriptors,
            imdbId,
            title.orEmpty(),
            originalTitle,
            year,
            isSeries,
            seasonNum,
            episodeNum
        )
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the surrounding coroutine still stops; catching it as a
        // plain Throwable would also swallow the TimeoutCancellationException from an enclosing
        // withTimeoutOrNull.
        throw e
    } catch (error: Throwable) {
        Log.w("StreamAggregationRepo", "M3UStreamProvider falhou de forma isolada: ${error.message}")
        emptyList<MediaStreamItem>()
    }
}
