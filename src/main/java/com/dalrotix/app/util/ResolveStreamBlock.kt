/*
 * Resolves playable stream sources for a movie or series episode. It first turns the incoming
 * identifier into an IMDb ID and a numeric TMDB ID, then checks a ten-minute in-memory cache keyed
 * on type, resource, season and episode. On a miss, one supervisor scope runs two things side by
 * side: a sequential pass over addons that stops at the first addon yielding streams, and one
 * concurrent job per M3U playlist with a URL. Every contributor sends results through a local
 * helper that deduplicates under a mutex, re-ranks the accumulated list and pushes the ranked
 * snapshot to the progress callback on the main thread. The final ranked list is cached and
 * returned as available, or unavailable when empty.
 */
package com.dalrotix.app.util

import android.content.Context
import android.util.Log
import com.dalrotix.app.data.api.StremioApiClient
import com.dalrotix.app.data.api.TmdbApiClient
import com.dalrotix.app.data.api.fetchExternalIds
import com.dalrotix.app.data.api.getMovieDetails
import com.dalrotix.app.data.local.AppDatabase
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.PlaylistType
import com.dalrotix.app.data.model.StreamOriginType
import com.dalrotix.app.data.model.StreamProviderDescriptor
import com.dalrotix.app.data.ranking.SourceRankerAdapter
import com.dalrotix.app.data.repository.GlobalAddonSyncManager
import com.dalrotix.app.data.repository.UserAddonCatalogRepository
import java.util.LinkedHashSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * onProgress receives the whole ranked list so far, never just the new items, each time new unique
 * streams arrive. The function returns only after every launched job has finished.
 */
internal suspend fun resolveStreamBlock(
    context: Context,
    type: String,
    tmdbId: String?,
    title: String?,
    year: String?,
    seasonNum: Int?,
    episodeNum: Int?,
    onProgress: ((List<StreamSource>) -> Unit)?
): StreamResolutionState {
    // Disabled addons are dropped here, and the waterfall checks again before each query. The
    // origin addon prepended below skips this filter, so that later check is the only one it gets.
    val allAddons = StreamResolver.getConfiguredAddons(context).filterNot { (_, baseUrl) ->
        GlobalAddonSyncManager.isAddonDisabled(context, baseUrl)
    }
    
    // Load all M3U or Xtream playlists; a failing database yields no playlists
    val playlists: List<Playlist> = try {
        AppDatabase.getDatabase(context).playlistDao().getAllPlaylists()
            .filter { it.type == PlaylistType.M3U || it.type == PlaylistType.XTREAM }
    } catch (e: Exception) {
        emptyList()
    }

    // An empty type counts as a series. Any other value except "series" takes the movie path for
    // the TMDB search and the cache label.
    val isSeries = type.equals("series", ignoreCase = true) || type.equals("", ignoreCase = true)

    // If it's a custom ID, retrieve its origin addon so it can be queried first
    val customId = UserAddonCatalogRepository.parseCustomStremioId(tmdbId)
    val customOriginMeta = if (customId != null) {
        UserAddonCatalogRepository.getOriginAddon(customId.rawId, customId.rawType)
    } else null

    val addons = if (customOriginMeta != null) {
        // The origin URL is normalized only by trimming trailing slashes and lowercasing. It
        // matches a configured addon only when cleanAddonBaseUrl yields that same form.
        val originUrl = customOriginMeta.first.trimEnd('/').lowercase()
        val isOriginConfigured = allAddons.any { (_, baseUrl) -> 
            StremioApiClient.cleanAddonBaseUrl(baseUrl).lowercase() == originUrl 
        }
        
        if (isOriginConfigured) {
            // sortedWith is stable and the comparator returns 0 for every other pair, so only
            // origin entries move to the front. For example, [A, Origin, B] becomes [Origin, A,
            // B].
            allAddons.sortedWith { a, b ->
                val aBase = StremioApiClient.cleanAddonBaseUrl(a.second).lowercase()
                val bBase = StremioApiClient.cleanAddonBaseUrl(b.second).lowercase()
                val aIsOrigin = aBase == originUrl
                val bIsOrigin = bBase == originUrl
                if (aIsOrigin && !bIsOrigin) -1
                else if (!aIsOrigin && bIsOrigin) 1
                else 0
            }
        } else {
            // Origin addon is not in the configured list: put it first
            val missingOriginEntry = Pair(customOriginMeta.second, customOriginMeta.first)
            listOf(missingOriginEntry) + allAddons
        }
    } else {
        allAddons
    }

    // Only an ID starting with "tt", such as "tt0111161", is taken directly as an IMDb ID; any
    // other ID leaves this null.
    var imdbId: String? = tmdbId?.trim()?.takeIf { it.startsWith("tt", ignoreCase = true) }
    var resolvedTmdbIdNumeric: Int? = if (customId != null) {
        null // Prevents numeric rawId from being treated as a semantic TMDB ID
    } else {
        TmdbApiClient.extractTmdbIdFromString(tmdbId)
    }

    // A title search runs only when no identifier of any kind is known. Its results then fill both
    // IDs, possibly with null.
    if (customId == null && resolvedTmdbIdNumeric == null && imdbId == null && !title.isNullOrBlank()) {
        val searchResult = if (isSeries) TmdbApiClient.getSeriesDetails(title, year) else TmdbApiClient.getMovieDetails(title, year)
        resolvedTmdbIdNumeric = searchResult?.tmdbId
        imdbId = searchResult?.imdbId
    }

    // External IDs are fetched only for a positive TMDB ID and only when the IMDb ID is still
    // missing.
    if (imdbId.isNullOrBlank() && resolvedTmdbIdNumeric != null && resolvedTmdbIdNumeric > 0) {
        imdbId = TmdbApiClient.fetchExternalIds(isSeries, resolvedTmdbIdNumeric)
    }

    // Identifies the resource in the memory cache key; IDs are preferred over the title
    val resourceIdKey = if (customId != null) {
        "${customId.rawType}:${customId.rawId}:${customId.isEpisodeVideoId}"
    } else {
        resolvedTmdbIdNumeric ?: imdbId ?: title
    }

    val typeLabel = if (isSeries) "series" else "movie"
    // For example, a movie with TMDB ID 550 and no season or episode gives the key
    // "movie::550::0::0".
    val memoryCacheKey = "${typeLabel}::${resourceIdKey}::${seasonNum ?: 0}::${episodeNum ?: 0}".lowercase()

    val now = System.currentTimeMillis()
    val memCacheHit = StreamResolver.resolvedStreamsMemoryCache[memoryCacheKey]

    // A hit must be younger than 600,000 ms (ten minutes) and non-empty. Its first entry, already
    // ranked, becomes the primary stream.
    if (memCacheHit != null && (now - memCacheHit.first < 600_000L) && memCacheHit.second.isNotEmpty()) {
        Log.d("StreamResolver", "Instant memory cache hit for $memoryCacheKey (${memCacheHit.second.size} streams)")
        withContext(Dispatchers.Main) {
            onProgress?.invoke(memCacheHit.second)
        }
        return StreamResolutionState.Available(memCacheHit.second.first(), "instant_memory_cache", memCacheHit.second)
    }

    // The mutex guards resolvedStreams and seen, which the waterfall job and every playlist job
    // write concurrently.
    val mutex = Mutex()
    val resolvedStreams = mutableListOf<StreamSource>()
    val seen = LinkedHashSet<String>()

    // Helper to merge newly discovered streams into our accumulator and notify the UI
    suspend fun emitProgress(incoming: List<StreamSource>) {
        if (incoming.isEmpty()) return
        val snapshot = mutex.withLock {
            val beforeSize = resolvedStreams.size
            incoming.forEach { source ->
                val base = source.streamUrl.substringBefore("|").trim()
                val key = "${source.name?.lineSequence()?.firstOrNull()?.trim()?.lowercase().orEmpty()}::$base"
                if (seen.add(key)) resolvedStreams.add(source)
            }
            // When nothing new was added, the block yields null and the elvis return below skips
            // both re-ranking and the callback.
            if (resolvedStreams.size == beforeSize) return@withLock null
            sortResolvedStreams(context, resolvedStreams)
        } ?: return
        // Callback exceptions are logged and swallowed, so a failing UI update does not fail the
        // resolving coroutine.
        withContext(Dispatchers.Main) { try { onProgress?.invoke(snapshot) } catch (e: Exception) { Log.w("StreamResolver", "Error invoking onProgress: ${e.message}") } }
    }

    // Under supervisorScope a failing child does not cancel its siblings, and execution resumes
    // past this block only once all children complete.
    supervisorScope {
        // 1. Run the sequential priority waterfall (Original Addon --> Others)
        launch {
            // Addons are tried one at a time in priority order. An empty result or an error moves
            // on to the next addon; the first non-empty mapped result ends the loop.
            for ((addonName, baseUrl) in addons) {
                try {
                    if (GlobalAddonSyncManager.isAddonDisabled(context, baseUrl)) continue
                    val descriptor = StreamProviderDescriptor(
                        id = baseUrl,
                        name = addonName,
                        rawUrl = baseUrl,
                        canonicalKey = baseUrl.trimEnd('/').lowercase(),
                        originType = StreamOriginType.USER_ADDON
                    )
                    val raw = AddonStreamProviderAdapter(context).getStreams(
                        request = SourceRequest(
                            type = StreamMediaType.from(type),
                            imdbId = imdbId,
                            tmdbId = resolvedTmdbIdNumeric,
                            title = title,
                            year = year,
                            season = seasonNum,
                            episode = episodeNum,
                            episodeVideoId = customId?.takeIf { it.isEpisodeVideoId }?.rawId
                        ),
                        provider = descriptor
                    )
                    val mapped = StreamResolver.mapSourceResultsToStreams(
                        context = context,
                        raw = raw,
                        type = type,
                        imdbId = imdbId,
                        tmdbId = resolvedTmdbIdNumeric,
                        title = title
                    )
                    if (mapped.isNotEmpty()) {
                        Log.i("StreamResolver", "[PRIORITY-WATERFALL] Provider '$addonName' contributed ${mapped.size} streams")
                        // The mapped streams are also stored per base URL in the shared addon
                        // cache.
                        StreamResolver.addonCache[baseUrl] = baseUrl to mapped
                        emitProgress(mapped)
                        return@launch // Immediate stop of the waterfall!
                    }
                } catch (e: Exception) {
                    Log.e("StreamResolver", "Priority waterfall error for $addonName: ${e.message}", e)
                    // Cancellation is rethrown so that a cancelled scope stops the loop instead of
                    // moving on to the next addon.
                    if (e is kotlinx.coroutines.CancellationException) throw e
                }
            }
        }

        // 2. Run user playlists concurrently in background
        playlists.forEach { playlist ->
            val playlistUrl = playlist.url?.trim().orEmpty()
            // Xtream playlists are loaded above but skipped here. Only M3U playlists with a
            // non-blank URL get a job.
            if (playlist.type != PlaylistType.M3U || playlistUrl.isBlank()) return@forEach

            val descriptor = StreamProviderDescriptor(
                id = "user_m3u_${playlist.id}",
                name = playlist.name.ifBlank { "" },
                rawUrl = playlistUrl,
                canonicalKey = playlistUrl.trimEnd(*charArrayOf()).lowercase(),
                originType = StreamOriginType.M3U_XTREAM
            )
            // Each playlist job starts right away, in parallel with the waterfall. Unlike the
            // waterfall, every playlist's results are merged.
            launch {
                try {
                    val raw = AddonStreamProviderAdapter(context).getStreams(
                        request = SourceRequest(
                            type = StreamMediaType.from(type),
                            imdbId = imdbId,
                            tmdbId = resolvedTmdbIdNumeric,
                            title = title,
                            year = year,
                            season = seasonNum,
                            episode = episodeNum,
                            episodeVideoId = customId?.takeIf { it.isEpisodeVideoId }?.rawId
                        ),
                        provider = descriptor
                    )
                    val mapped = StreamResolver.mapSourceResultsToStreams(
                        context = context,
                        raw = raw,
                        type = type,
                        imdbId = imdbId,
                        tmdbId = resolvedTmdbIdNumeric,
                        title = title
                    )
                    if (mapped.isNotEmpty()) {
                        Log.i("StreamResolver", "Background playlist '${playlist.name}' contributed ${mapped.size} streams")
                        emitProgress(mapped)
                    }
                } catch (e: Exception) {
                    Log.w("StreamResolver", "Background playlist failed for ${playlist.name}: ${e.message}")
                    // As in the waterfall, cancellation is rethrown after logging, while other
                    // failures affect only this playlist.
                    if (e is kotlinx.coroutines.CancellationException) throw e
                }
            }
        }
    }

    // By now all children have finished, so this final ranking covers everything merged. The lock
    // still keeps access to the shared list consistent.
    val finalStreams = mutex.withLock {
        sortResolvedStreams(context, resolvedStreams)
    }

    return if (finalStreams.isNotEmpty()) {
        // Only non-empty results are cached, so an empty resolution repeats the full lookup on the
        // next call.
        StreamResolver.resolvedStreamsMemoryCache[memoryCacheKey] = System.currentTimeMillis() to finalStreams
        StreamResolutionState.Available(
            stream = finalStreams.first(),
            matchType = "cumulative_multi_source",
            allStreams = finalStreams
        )
    } else {
        StreamResolutionState.Unavailable
    }
}

/**
 * Ranking is delegated entirely to SourceRankerAdapter. Every snapshot and the final list go
 * through this one ordering.
 */
private fun sortResolvedStreams(
    context: Context,
    streams: List<StreamSource>
): List<StreamSource> = SourceRankerAdapter.rankLegacyStreams(context, streams)
