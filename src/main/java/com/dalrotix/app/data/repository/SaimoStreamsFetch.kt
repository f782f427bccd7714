package com.dalrotix.app.data.repository

import com.dalrotix.app.data.model.MediaStreamItem
import kotlin.coroutines.cancellation.CancellationException

/**
 * Ejecuta sin crashear la búsqueda de streams en el proveedor VOD Saimo.
 * Cualquier [Throwable] salvo la cancelación se captura y se devuelve una lista vacía.
 */
internal suspend fun fetchSaimoStreams(tmdbId: Int?, title: String?, originalTitle: String?, year: String?, isSeries: Boolean, seasonNum: Int?, episodeNum: Int?): List<MediaStreamItem> = try {
     // Any Throwable from Saimo other than cancellation is swallowed here, so callers receive
     // a list unless the coroutine is cancelled.
     SaimoVodProvider.findStreamsForMedia(tmdbId, title, originalTitle, year, isSeries, seasonNum, episodeNum)
} catch (e: CancellationException) { throw e } catch (_: Throwable) { emptyList() }
