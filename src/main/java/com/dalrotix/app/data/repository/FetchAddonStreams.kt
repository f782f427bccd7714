package com.dalrotix.app.data.repository

import android.util.Log
import com.dalrotix.app.data.model.MediaStreamItem
import com.dalrotix.app.data.model.StreamProviderDescriptor
import kotlin.coroutines.cancellation.CancellationException

/**
 * Any Throwable from the addon call but cancellation is logged and turned into an empty list, so one provider's
 * failure never reaches the caller.
 */
internal suspend fun fetchAddonStreams(descriptor: StreamProviderDescriptor, imdbId: String?, tmdbId: Int?, title: String?, isSeries: Boolean, seasonNum: Int?, episodeNum: Int?): List<MediaStreamItem> {
    return try {
        StreamAggregationRepository.fetchStreamsFromStremioAddon(
            descriptor,
            imdbId,
            tmdbId,
            title.orEmpty(),
            isSeries,
            seasonNum,
            episodeNum
        )
    } catch (e: CancellationException) {
        throw e
    } catch (error: Throwable) {
        Log.w("StreamAggregationRepo", "Provedor ${descriptor.name} falhou de forma isolada: ${error.message}")
        emptyList<MediaStreamItem>()
    }
}
