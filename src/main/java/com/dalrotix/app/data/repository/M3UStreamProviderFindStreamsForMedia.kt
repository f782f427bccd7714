/*
 * Collects stream matches for a movie or episode, first from the local Room database and then from
 * each playlist descriptor in list order. The title, original title, IMDb id and year are
 * normalized once and handed to every search. Results are merged in first-seen order by
 * deduplication key, so a local hit wins over a later playlist duplicate.
 */
package com.dalrotix.app.data.repository

import android.content.Context
import com.dalrotix.app.data.model.MediaStreamItem
import com.dalrotix.app.data.model.StreamProviderDescriptor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

suspend fun CoroutineScope.findStreamsForMedia(
    queryTitle: String,
    queryOriginalTitle: String?,
    imdbId: String?,
    imdbYear: String?,
    context: Context,
    isSeries: Boolean,
    tmdbSeason: Int?,
    tmdbEpisode: Int?,
    descriptors: List<StreamProviderDescriptor>,
): List<MediaStreamItem> {
    val tNorm = M3UStreamProvider.normalizeTitleForSearch(queryTitle)
    val oNorm = queryOriginalTitle?.let { M3UStreamProvider.normalizeTitleForSearch(it) }
        ?.takeIf { it.isNotBlank() }
    // Keeps only ids starting with "tt" after trimming and lowercasing, e.g. " TT0111161 " becomes
    // "tt0111161" while "0111161" becomes null.
    val imdbNorm = imdbId?.trim()?.lowercase()?.takeIf { it.startsWith("tt") }
    // "1994-09-23" gives "1994"; input shorter than four characters gives null.
    val year = imdbYear?.trim()?.take(4)?.takeIf { it.length == 4 }
    // With neither a usable title nor an IMDb id nothing can match, so no search runs.
    if (tNorm.isBlank() && imdbNorm == null) return emptyList()

    val out = mutableListOf<MediaStreamItem>()
    val seen = HashSet<String>()

    fun addAll(list: List<MediaStreamItem>) {
        for (x in list) {
            if (seen.add(x.deduplicationKey)) out.add(x)
        }
    }

    addAll(
        M3UStreamProvider.searchInLocalRoomDatabase(
            context = context,
            rawTitle = queryTitle,
            rawOriginalTitle = queryOriginalTitle,
            cleanImdb = imdbNorm,
            cleanTitle = tNorm,
            cleanOriginalTitle = oNorm,
            targetYear = year,
            isSeries = isSeries,
            seasonNum = tmdbSeason,
            episodeNum = tmdbEpisode,
        ),
    )

    for (p in descriptors) {
        // Throws if the scope was cancelled, stopping before the next playlist search.
        coroutineContext.ensureActive()
        if (p.rawUrl.isBlank()) continue
        addAll(
            M3UStreamProvider.searchInM3UPlaylistDescriptor(
                context = context,
                descriptor = p,
                cleanImdb = imdbNorm,
                cleanTitle = tNorm,
                cleanOriginalTitle = oNorm,
                targetYear = year,
                isSeries = isSeries,
                seasonNum = tmdbSeason,
                episodeNum = tmdbEpisode,
            ),
        )
    }
    return out
}
