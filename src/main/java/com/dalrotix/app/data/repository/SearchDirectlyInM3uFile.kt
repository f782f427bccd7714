/*
 * Scans an M3U playlist on disk line by line, pairing each #EXTINF header with the next line that
 * does not start with "#", which is read as its URL. A pair is kept when its IMDb id equals
 * cleanImdb or when isNormalizedTitleMatch accepts its title and year. The scan stops at 40
 * candidates, at end of file or on cancellation. The candidates then go to filterAndMapCandidates
 * with the series, season and episode criteria.
 */
package com.dalrotix.app.data.repository

import android.util.Log
import com.dalrotix.app.data.model.MediaStreamItem
import com.dalrotix.app.data.model.StreamProviderDescriptor
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * Varredura direta do arquivo M3U em disco, parando cedo quando atingir o limite.
 */
internal suspend fun searchDirectlyInM3uFile(
    scope: CoroutineScope,
    m3uFile: File,
    descriptor: StreamProviderDescriptor,
    cleanImdb: String?,
    targetYear: String?,
    isSeries: Boolean,
    seasonNum: Int?,
    episodeNum: Int?,
    cleanTitle: String,
    cleanOriginalTitle: String?
): List<MediaStreamItem> {
    val candidates = ArrayList<M3UStreamProvider.IndexedM3UEntry>(16)
    try {
        BufferedReader(InputStreamReader(FileInputStream(m3uFile), Charsets.UTF_8), 65_536).use { reader ->
            var pendingExtInf: String? = null
            while (true) {
                // Checked on every line, so cancelling the coroutine ends even a very large scan
                // with a CancellationException, which the first catch rethrows.
                scope.coroutineContext.ensureActive()
                val line = reader.readLine() ?: break
                val current = line.trim()
                if (current.isEmpty()) continue
                // The header is only stored. A second header before any URL replaces it, so a
                // header with no URL is dropped.
                if (current.startsWith("#EXTINF:", ignoreCase = true)) {
                    pendingExtInf = current
                    continue
                }
                // Other "#" lines are skipped without clearing the stored header, so the URL may
                // come after them.
                if (!current.startsWith("#") && pendingExtInf != null) {
                    val entry = M3UStreamProvider.parseExtInfAndUrl(pendingExtInf, current)
                    if (entry != null) {
                        val imdbMatch = cleanImdb != null && entry.imdbId == cleanImdb
                        val nameMatch = M3UStreamProvider.isNormalizedTitleMatch(
                            entry.normalizedTitle,
                            cleanTitle,
                            cleanOriginalTitle,
                            entry.year,
                            targetYear
                        )
                        if (imdbMatch || nameMatch) {
                            candidates.add(entry)
                            // This break leaves only the while loop, and use still closes the
                            // reader.
                            if (candidates.size >= 40) break
                        }
                    }
                    // Cleared even when parsing fails or the entry does not match, so each header
                    // pairs with at most one URL line.
                    pendingExtInf = null
                }
            }
        }
    } catch (e: kotlinx.coroutines.CancellationException) {
        // This catch comes first because CancellationException is itself an Exception, so the
        // general handler below would otherwise swallow cancellation.
        throw e
    } catch (e: Exception) {
        // After a read failure, the candidates gathered so far are still filtered and returned.
        Log.w("M3UStreamProvider", "Erro ao varrer arquivo M3U em disco (${descriptor.name}): ${e.message}")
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
