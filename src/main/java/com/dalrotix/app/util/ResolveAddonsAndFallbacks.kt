/*
 * Resolves playable streams for one title by launching concurrent IO coroutines in the receiver
 * scope: one per addon, one Saimo VOD lookup and one M3U playlist lookup. Each branch maps its
 * hits to StreamSource and passes them, with the shared mutex, seen-key set and accumulated list,
 * to appendAndEmitStreams, so results reach onResult as each source finishes. The ids arrive as
 * Ref.ObjectRef, so each coroutine reads their current element when it runs. The function then
 * waits on every job through awaitAddonResults for at most 25 seconds.
 */
package com.dalrotix.app.util

import android.content.Context
import android.util.Log

import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.StreamProviderDescriptor
import com.dalrotix.app.data.repository.CustomStremioIdRef
import com.dalrotix.app.data.repository.M3UStreamProvider
import com.dalrotix.app.data.repository.SaimoVodProvider

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun CoroutineScope.resolveAddonsAndFallbacks(
    effectiveAddons: List<Pair<String, String>>,
    originAddonPair: Pair<String, String>,
    imdbId: Ref.ObjectRef<String>,
    numericTmdbId: Ref.ObjectRef<Int?>,
    title: String?,
    isTv: Boolean,
    seasonNum: Int?,
    episodeNum: Int?,
    customStremioRef: CustomStremioIdRef,
    year: String?,
    mutex: Mutex,
    seenKeys: MutableSet<String>,
    accumulatedList: MutableList<StreamSource>,
    appContext: Context,
    onResult: (List<StreamSource>) -> Unit,
    allM3uPlaylists: List<Playlist>,
    m3uDescriptors: List<StreamProviderDescriptor>
) {
    // Each addon pair is (raw URL, display name), and the jobs are kept so they can be awaited
    // together at the end.
    val addonJobs = effectiveAddons.map { (rawUrl, cleanName) ->
        launch(Dispatchers.IO) {
            fetchAddonStreams(originAddonPair = originAddonPair, rawAddonUrl = rawUrl, addonName = cleanName, imdbId = imdbId, numericTmdbId = numericTmdbId, title = title, isTv = isTv, seasonNum = seasonNum, episodeNum = episodeNum, customStremioRef = customStremioRef, year = year, mutex = mutex, seenKeys = seenKeys, accumulatedList = accumulatedList, appContext = appContext, onResult = onResult)
        }
    }
    // Saimo VOD lookup runs in parallel with the addon jobs; failures are only logged.
    val fallbackJob = launch(Dispatchers.IO) {
        try {
            val saimoStreams = SaimoVodProvider.findStreamsForMedia(
                tmdbId = numericTmdbId.element,
                originalTitle = title,
                imdbId = null,
                year = year,
                isSeries = isTv,
                season = seasonNum,
                episode = episodeNum
            )
            // Saimo hits with a blank description fall back to "title • audio".
            val fallbackSources = saimoStreams.map { s ->
                val low = s.streamUrl.lowercase()
                // A URL counts as HLS if it contains ".m3u8" or "/cdn/hls/", or if its path before
                // "?" ends in ".txt". For example, "a/movie.txt?t=1" gives "a/movie.txt" and so
                // "hls", while "a/film.mp4" gives "mp4".
                val isHls =
                    low.contains(".m3u8") || low.contains("/cdn/hls/") || low.substringBefore("?").endsWith(".txt")
                // The imdbId field takes the numeric TMDB id as text when it is set (550 gives
                // "550") and falls back to imdbId.element otherwise. The year keeps its first four
                // characters, so "2019-05-01" gives 2019 and "abc" gives null.
                StreamSource(
                    id = s.id,
                    imdbId = numericTmdbId.element?.toString() ?: imdbId.element,
                    title = s.title,
                    year = year?.take(4)?.toIntOrNull(),
                    type = if (isTv) "series" else "movie",
                    url = s.streamUrl,
                    quality = s.quality,
                    streamType = if (isHls) "hls" else "mp4",
                    addonName = "Saimo VOD",
                    description = s.description.ifBlank { "${s.title} • ${s.audio}" }
                )
            }
            // Only non-empty batches are handed on for merging and emitting.
            if (fallbackSources.isNotEmpty()) {
                appendAndEmitStreams(mutex, seenKeys, accumulatedList, appContext, onResult, fallbackSources)
            }
        } catch (e: Exception) {
            Log.w("StreamResolver", "Saimo VOD resolution failed gracefully: ${e.message}")
        }
    }
    // M3U/Xtream playlist lookup, skipped when there are no playlists or no title.
    val m3uFallbackJob = launch(Dispatchers.IO) {
        // Returning here ends only this job, so it completes at once for the final wait.
        if (allM3uPlaylists.isEmpty() || title.isNullOrBlank()) return@launch
        try {
            // The M3U lookup gets the same TMDB-or-IMDb id text that is stored on each
            // StreamSource.
            val m3uStreams = M3UStreamProvider.findStreamsForMedia(
                context = appContext,
                providers = m3uDescriptors,
                tmdbId = numericTmdbId.element?.toString() ?: imdbId.element,
                title = title,
                originalTitle = null,
                year = year,
                isSeries = isTv,
                season = seasonNum,
                episode = episodeNum
            )
            // M3U hits are tagged HLS only on a case-insensitive ".m3u8", and a blank provider
            // name is shown as "Lista IPTV".
            val m3uSources = m3uStreams.map { s ->
                StreamSource(
                    id = s.id,
                    imdbId = numericTmdbId.element?.toString() ?: imdbId.element,
                    title = s.title,
                    year = year?.take(4)?.toIntOrNull(),
                    type = if (isTv) "series" else "movie",
                    url = s.streamUrl,
                    quality = s.quality,
                    streamType = if (s.streamUrl.contains(".m3u8", ignoreCase = true)) "hls" else "mp4",
                    addonName = s.providerName.ifBlank { "Lista IPTV" },
                    description = buildString {
                        // Audio and description are each appended only when non-blank. For
                        // example, title "X", audio "Dub" and a blank description give "X • Dub".
                        append(s.title)
                        if (s.audio.isNotBlank()) append(" • ").append(s.audio)
                        if (s.description.isNotBlank()) append(" • ").append(s.description)
                    }
                )
            }
            if (m3uSources.isNotEmpty()) {
                appendAndEmitStreams(mutex, seenKeys, accumulatedList, appContext, onResult, m3uSources)
            }
        } catch (e: Exception) {
            Log.w("StreamResolver", "M3U resolution failed gracefully: ${e.message}")
        }
    }
    // On timeout only this wait is abandoned. The jobs were launched in the receiver scope rather
    // than inside the timeout block, so they are not cancelled by it.
    withTimeoutOrNull(25000L) { awaitAddonResults(addonJobs, fallbackJob, m3uFallbackJob) }
}
