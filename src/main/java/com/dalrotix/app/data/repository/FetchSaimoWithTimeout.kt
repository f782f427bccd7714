/*
 * Bounds the SaimoVodProvider lookup to 25 seconds and sends its streams, or an empty list on
 * timeout, to the shared update channel.
 */
package com.dalrotix.app.data.repository

import com.dalrotix.app.data.model.MediaStreamItem
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel

internal suspend fun fetchSaimoWithTimeout(updateChannel: Channel<List<MediaStreamItem>>, tmdbId: Int?, title: String?, originalTitle: String?, year: String?, isSeries: Boolean, seasonNum: Int?, episodeNum: Int?) {
    val saimoStreams = withTimeoutOrNull(25000L) {
        fetchSaimoStreams(
            tmdbId = tmdbId,
            title = title,
            originalTitle = originalTitle,
            year = year,
            isSeries = isSeries,
            seasonNum = seasonNum,
            episodeNum = episodeNum
        )
    } ?: emptyList<MediaStreamItem>()
    // send may suspend until the channel has room, so this returns only after the list is handed
    // over.
    updateChannel.send(saimoStreams)
}
