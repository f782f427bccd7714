package com.dalrotix.app.data.repository

import com.dalrotix.app.data.model.MediaStreamItem

/**
 * Ejecuta sin crashear la búsqueda de streams en el proveedor VOD Saimo.
 * Cualquier [Throwable] se captura y se devuelve una lista vacía.
 */
internal suspend fun fetchSaimoStreams(tmdbId: Int?, title: String?, originalTitle: String?, year: String?, isSeries: Boolean, seasonNum: Int?, episodeNum: Int?): List<MediaStreamItem> = try {
     // Any Throwable from Saimo, including cancellation, is swallowed here, so callers always
     // receive a list.
     SaimoVodProvider.findStreamsForMedia(tmdbId, title, originalTitle, year, isSeries, seasonNum, episodeNum)
} catch (_: Throwable) { emptyList() }
