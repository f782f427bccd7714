package com.dalrotix.app.data.repository

import com.dalrotix.app.data.model.MediaStreamItem
import com.dalrotix.app.data.model.StreamProviderDescriptor
import kotlin.coroutines.cancellation.CancellationException

/**
 * Ejecuta sin crashear un addon Stremio.  Cualquier [Throwable] lanzado por
 * la consulta, salvo la cancelación, se captura y se devuelve una lista vacía.
 */
internal suspend fun fetchAddonStreams(descriptor: StreamProviderDescriptor, imdbId: String?, tmdbId: Int?, title: String?, isSeries: Boolean, seasonNum: Int?, episodeNum: Int?): List<MediaStreamItem> = try {
     // Any failure from the addon query, except cancellation, becomes an empty list,
     // so one broken addon never stops the others.
     StreamAggregationRepository.fetchStreamsFromStremioAddon(descriptor, imdbId, tmdbId, title, isSeries, seasonNum, episodeNum)
} catch (e: CancellationException) { throw e } catch (_: Throwable) { emptyList() }
