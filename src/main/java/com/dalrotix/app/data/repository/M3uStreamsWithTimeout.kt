package com.dalrotix.app.data.repository

import android.content.Context
import com.dalrotix.app.data.model.MediaStreamItem
import com.dalrotix.app.data.model.StreamProviderDescriptor
import kotlinx.coroutines.withTimeoutOrNull

/** Busca en las playlists M3U con un límite de 24 s; sin playlists o al agotarse, lista vacía. */
internal suspend fun m3uStreamsWithTimeout(m3uDescriptors: List<StreamProviderDescriptor>, context: Context?, imdbId: String?, title: String?, originalTitle: String?, year: String?, isSeries: Boolean, seasonNum: Int?, episodeNum: Int?): List<MediaStreamItem> {
    // With no playlists, return at once without starting the timed search.
    if (m3uDescriptors.isEmpty()) return emptyList()
    // When 24 000 ms pass, withTimeoutOrNull yields null, which the elvis turns into an empty
    // list.
    return withTimeoutOrNull(24000L) { fetchM3uStreams(context, m3uDescriptors, imdbId, title, originalTitle, year, isSeries, seasonNum, episodeNum) } ?: emptyList()
}
