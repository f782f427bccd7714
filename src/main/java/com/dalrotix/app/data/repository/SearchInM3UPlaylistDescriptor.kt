/*
 * Finds streams for one title in one M3U source, returning from the first of three tiers that
 * applies. A non-empty cached disk index wins outright. Otherwise a playlist index is searched by
 * IMDb id and normalized titles, with a bounded fuzzy fallback. With no index, the cached M3U file
 * is scanned directly, or nothing is returned.
 */
package com.dalrotix.app.data.repository

import android.content.Context
import com.dalrotix.app.data.model.MediaStreamItem
import com.dalrotix.app.data.model.StreamProviderDescriptor
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * Searches a M3U playlist descriptor for matching streams, preferring the cached disk index,
 * then the playlist index, and finally a direct scan of the cached M3U file.
 */
internal suspend fun searchInM3UPlaylistDescriptor(
    scope: CoroutineScope,
    descriptor: StreamProviderDescriptor,
    context: Context,
    cleanImdb: String?,
    cleanTitle: String,
    cleanOriginalTitle: String?,
    targetYear: String?,
    isSeries: Boolean,
    seasonNum: Int?,
    episodeNum: Int?
): List<MediaStreamItem> {
    // Strips either prefix, so both user_m3u_abc and m3u_abc map to list id abc.
    val listId = descriptor.id.removePrefix("user_m3u_").removePrefix("m3u_")
    
    val indexFile = GlobalAddonSyncManager.getCachedIndexFile(context, listId)
    // A zero-length index file counts as missing and falls through to the later tiers.
    if (indexFile.exists() && indexFile.length() > 0L) {
        return M3UStreamProvider.searchInDiskIndexFile(
            indexFile,
            descriptor,
            cleanImdb,
            cleanTitle,
            cleanOriginalTitle,
            targetYear,
            isSeries,
            seasonNum,
            episodeNum
        )
    }
    
    // Null when the cached playlist is absent or empty; the index lookup below is called either
    // way.
    val m3uFile: File? = GlobalAddonSyncManager.getCachedM3uFile(context, listId).takeIf { it.exists() && it.length() > 0L }

    val index = M3UStreamProvider.getOrBuildPlaylistIndex(descriptor, m3uFile)

    if (index != null) {
        // LinkedHashSet keeps first-seen order, so IMDb hits stay ahead of title hits, and it
        // skips entries equal to ones already added.
        val candidates = LinkedHashSet<M3UStreamProvider.IndexedM3UEntry>()

        cleanImdb?.let { imdbId -> index.byImdbId[imdbId]?.let { candidates.addAll(it) } }
        if (cleanTitle.isNotBlank()) {
            index.byNormalizedTitle[cleanTitle]?.let { candidates.addAll(it) }
        }
        if (!cleanOriginalTitle.isNullOrBlank()) {
            index.byNormalizedTitle[cleanOriginalTitle]?.let { candidates.addAll(it) }
        }

        // The fuzzy scan runs only when the exact lookups found nothing and the title has at least
        // four characters, so a title like "up" never triggers a full scan.
        if (candidates.isEmpty() && cleanTitle.length >= 4) {
            for (entry in index.allEntries) {
                // Checks for cancellation on each entry, so a scan of a large playlist stops when
                // the caller's scope is cancelled.
                scope.coroutineContext.ensureActive()

                if (
                    M3UStreamProvider.isNormalizedTitleMatch(
                        candidateTitle = entry.normalizedTitle,
                        targetTitle = cleanTitle,
                        altTargetTitle = cleanOriginalTitle,
                        candidateYear = entry.year,
                        targetYear = targetYear
                    )
                ) {
                    candidates.add(entry)
                    // Caps fuzzy matches at 25 and ends the scan early.
                    if (candidates.size >= 25) break
                }
            }
        }

        return M3UStreamProvider.filterAndMapCandidates(
            candidates = candidates,
            descriptor = descriptor,
            cleanImdb = cleanImdb,
            targetYear = targetYear,
            isSeries = isSeries,
            seasonNum = seasonNum,
            episodeNum = episodeNum
        )
    }

    // Reached only when there is no index; without a usable file there is nothing left to search.
    if (m3uFile == null) {
        return emptyList()
    }

    return M3UStreamProvider.searchDirectlyInM3uFile(
        m3uFile = m3uFile,
        descriptor = descriptor,
        cleanImdb = cleanImdb,
        cleanTitle = cleanTitle,
        cleanOriginalTitle = cleanOriginalTitle,
        targetYear = targetYear,
        isSeries = isSeries,
        seasonNum = seasonNum,
        episodeNum = episodeNum
    )
}
