/*
 * Bounds one Stremio addon lookup to 24 seconds and sends whatever it yields to the shared update
 * channel, so a slow addon still delivers a list rather than nothing.
 */
package com.dalrotix.app.data.repository

import com.dalrotix.app.data.model.MediaStreamItem
import com.dalrotix.app.data.model.StreamProviderDescriptor
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel

internal suspend fun fetchAddonWithTimeout(updateChannel: Channel<List<MediaStreamItem>>, descriptor: StreamProviderDescriptor, imdbId: String?, tmdbId: Int?, title: String?, isSeries: Boolean, seasonNum: Int?, episodeNum: Int?) {
    // A null result can only mean the timeout fired, because fetchAddonStreams returns a non-null
    // list, so it becomes an empty list.
    val addonStreams = withTimeoutOrNull(24000L) {
        fetchAddonStreams(
            descriptor = descriptor,
            imdbId = imdbId,
            tmdbId = tmdbId,
            title = title,
            isSeries = isSeries,
            seasonNum = seasonNum,
            episodeNum = episodeNum
        )
    } ?: emptyList<MediaStreamItem>()
    updateChannel.send(addonStreams)
}
