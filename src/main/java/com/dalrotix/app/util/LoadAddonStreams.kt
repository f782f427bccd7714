/*
 * Resolves streams for one add-on URL and merges them into the shared accumulated list through
 * emitProgress, which receives the caller's mutex, seen-key set, context and progress callback. It
 * tries the Stremio add-on protocol first. Only when that returns nothing and no custom Stremio
 * reference exists does it fall back to a custom JSON lookup. Any exception is logged and not
 * rethrown, so a failing add-on simply contributes no streams.
 */
package com.dalrotix.app.util

import android.content.Context
import android.util.Log
import com.dalrotix.app.data.api.StremioApiClient
import com.dalrotix.app.data.repository.CustomStremioIdRef
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex

suspend fun loadAddonStreams(
    originAddonPair: Pair<String, String>?,
    addonUrl: String,
    addonName: String,
    imdbId: Ref.ObjectRef<String>,
    numericTmdbId: Ref.ObjectRef<Int>,
    title: String,
    isTv: Boolean,
    seasonNum: Int?,
    episodeNum: Int?,
    customStremioRef: CustomStremioIdRef?,
    year: String,
    mutex: Mutex,
    seenKeys: MutableSet<String>,
    accumulatedList: MutableList<StreamSource>,
    context: Context,
    onProgress: ((List<StreamSource>) -> Unit)?
) {
    try {
        // The add-on counts as preferred only when its cleaned base URL equals the origin pair's
        // first element without trailing slashes, ignoring case; a null pair yields false.
        val isPreferredSource = originAddonPair?.let {
            val preferredBase = it.first.trimEnd('/')
            val candidateBase = StremioApiClient.cleanAddonBaseUrl(addonUrl)
            candidateBase.equals(preferredBase, ignoreCase = true)
        } == true

        // The ref holders are read at this call, so whatever ids they hold now are used; a
        // preferred source skips the collection fallback.
        val addonStreams = StreamResolver.resolveStreamsFromStremioAddon(
            addonName = addonName,
            addonUrl = addonUrl,
            imdbId = imdbId.element,
            tmdbId = numericTmdbId.element,
            title = title,
            isTv = isTv,
            season = seasonNum,
            episode = episodeNum,
            rawVideoType = customStremioRef?.rawType,
            rawVideoId = customStremioRef?.rawId,
            isEpisodeVideoId = customStremioRef?.isEpisodeVideoId() == true,
            skipCollectionFallback = isPreferredSource
        )
        if (addonStreams.isNotEmpty()) {
            emitProgress(mutex, seenKeys, accumulatedList, context, onProgress, addonStreams)
        } else if (customStremioRef == null) {
            val customStreams = StreamResolver.resolveStreamsFromCustomJson(
                addonName = addonName,
                url = addonUrl,
                imdbId = imdbId.element,
                tmdbId = numericTmdbId.element,
                title = title,
                year = year,
                isTv = isTv,
                seasonNum = seasonNum,
                episodeNum = episodeNum
            )
            if (customStreams.isNotEmpty()) {
                emitProgress(mutex, seenKeys, accumulatedList, context, onProgress, customStreams)
            }
        }
    } catch (e: Exception) {
        Log.w("StreamResolver", "Addon $addonName failed gracefully: ${e.message}")
    }
}
