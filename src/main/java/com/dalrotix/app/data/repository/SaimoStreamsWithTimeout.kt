package com.dalrotix.app.data.repository

import com.dalrotix.app.data.model.MediaStreamItem
import kotlinx.coroutines.withTimeoutOrNull

/** Consulta Saimo con un límite de 25 s; si se agota, devuelve una lista vacía. */
internal suspend fun saimoStreamsWithTimeout(tmdbId: Int?, title: String?, originalTitle: String?, year: String?, isSeries: Boolean, seasonNum: Int?, episodeNum: Int?): List<MediaStreamItem> = withTimeoutOrNull(25000L) { fetchSaimoStreams(tmdbId, title, originalTitle, year, isSeries, seasonNum, episodeNum) } ?: emptyList()
