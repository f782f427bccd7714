package com.dalrotix.app.data.repository

import android.util.Log
import com.dalrotix.app.data.model.MediaStreamItem
import kotlin.coroutines.cancellation.CancellationException

/**
 * Any Throwable from SaimoVodProvider but cancellation is logged under the shared repository tag and becomes an
 * empty list instead of propagating.
 */
internal suspend fun fetchSaimoStreams(tmdbId: Int?, title: String?, originalTitle: String?, year: String?, isSeries: Boolean, seasonNum: Int?, episodeNum: Int?): List<MediaStreamItem> {
    return try {
        SaimoVodProvider.findStreamsForMedia(
            tmdbId,
            title.orEmpty(),
            originalTitle,
            year,
            isSeries,
            seasonNum,
            episodeNum
        )
    } catch (e: CancellationException) {
        throw e
    } catch (error: Throwable) {
        Log.w("StreamAggregationRepo", "SaimoVodProvider falhou de forma isolada: ${error.message}")
        emptyList<MediaStreamItem>()
    }
}
