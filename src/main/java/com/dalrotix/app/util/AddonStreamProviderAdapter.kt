package com.dalrotix.app.util

import android.content.Context
import com.dalrotix.app.data.model.MediaStreamItem
import com.dalrotix.app.data.model.StreamOriginType
import com.dalrotix.app.data.model.StreamProviderDescriptor
import com.dalrotix.app.data.repository.M3UStreamProvider
import com.dalrotix.app.data.repository.fetchAddonStreams

/**
 * Asks one provider for the streams of a [SourceRequest]: an M3U/Xtream list through
 * M3UStreamProvider, any add-on through the stream aggregation's add-on fetch.
 */
class AddonStreamProviderAdapter(private val context: Context) {
    suspend fun getStreams(request: SourceRequest, provider: StreamProviderDescriptor): List<MediaStreamItem> {
        val isSeries = request.type == StreamMediaType.SERIES
        return if (provider.originType == StreamOriginType.M3U_XTREAM) {
            M3UStreamProvider.findStreamsForMedia(
                context, listOf(provider), request.imdbId, request.title.orEmpty(), null, request.year,
                isSeries, request.season, request.episode
            )
        } else {
            fetchAddonStreams(provider, request.imdbId, request.tmdbId, request.title, isSeries, request.season, request.episode)
        }
    }
}
