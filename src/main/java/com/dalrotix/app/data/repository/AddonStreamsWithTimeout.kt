package com.dalrotix.app.data.repository

import com.dalrotix.app.data.model.MediaStreamItem
import com.dalrotix.app.data.model.StreamProviderDescriptor
import kotlinx.coroutines.withTimeoutOrNull

/** Consulta el addon con un límite de 24 s; si se agota, devuelve una lista vacía. */
internal suspend fun addonStreamsWithTimeout(descriptor: StreamProviderDescriptor, imdbId: String?, tmdbId: Int?, title: String?, isSeries: Boolean, seasonNum: Int?, episodeNum: Int?): List<MediaStreamItem> = withTimeoutOrNull(24000L) { fetchAddonStreams(descriptor, imdbId, tmdbId, title, isSeries, seasonNum, episodeNum) } ?: emptyList()
