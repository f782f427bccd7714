package com.dalrotix.app.data.repository

import android.content.Context
import com.dalrotix.app.data.model.MediaStreamItem
import com.dalrotix.app.data.model.StreamProviderDescriptor
import kotlin.coroutines.cancellation.CancellationException

/**
 * Ejecuta sin crashear la búsqueda de streams en playlists M3U.
 * Captura [Throwable] (incluido un contexto nulo), salvo la cancelación, y devuelve una lista vacía.
 */
internal suspend fun fetchM3uStreams(context: Context?, m3uDescriptors: List<StreamProviderDescriptor>, imdbId: String?, title: String?, originalTitle: String?, year: String?, isSeries: Boolean, seasonNum: Int?, episodeNum: Int?): List<MediaStreamItem> = try {
     // A null context makes the `!!` throw NullPointerException, which the catch below turns into
     // an empty list instead of a crash.
     M3UStreamProvider.findStreamsForMedia(context!!, m3uDescriptors, imdbId, title, originalTitle, year, isSeries, seasonNum, episodeNum)
} catch (e: CancellationException) { throw e } catch (_: Throwable) { emptyList() }
