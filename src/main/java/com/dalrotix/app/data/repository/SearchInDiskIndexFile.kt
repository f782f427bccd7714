/*
 * Searches a tab-separated index on disk with at least eight columns per line: normalized title,
 * column 1, year, IMDb id, group, season, episode and URL. Each line is first checked cheaply
 * against the first column and by a raw substring test for the IMDb id. Only lines that pass are
 * split. Lines with a non-blank URL become IndexedM3UEntry candidates, capped at 40, and go to
 * filterAndMapCandidates just as in searchDirectlyInM3uFile. Cancellation propagates, while other
 * failures are logged and the partial results are kept.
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
import kotlin.coroutines.cancellation.CancellationException

/**
 * Busca candidatos diretamente do índice TSV em disco, parando cedo quando atingir o limite.
 */
internal suspend fun searchInDiskIndexFile(
    scope: CoroutineScope,
    cleanTitle: String,
    cleanOriginalTitle: String?,
    idxFile: File,
    descriptor: StreamProviderDescriptor,
    cleanImdb: String?,
    targetYear: String?,
    isSeries: Boolean,
    seasonNum: Int?,
    episodeNum: Int?
): List<MediaStreamItem> {
    val candidates = ArrayList<M3UStreamProvider.IndexedM3UEntry>(16)
    // Prefix matching applies only to titles of five or more characters and needs a trailing
    // space. So "matrix" matches "matrix reloaded" but not "matrixes", and a short title like "it"
    // needs an exact match.
    val titlePrefix = if (cleanTitle.length >= 5) "$cleanTitle " else null
    val originalPrefix = if (!cleanOriginalTitle.isNullOrBlank() && cleanOriginalTitle.length >= 5) "$cleanOriginalTitle " else null

    try {
        BufferedReader(InputStreamReader(FileInputStream(idxFile), Charsets.UTF_8), 65536).use { reader ->
            while (true) {
                scope.coroutineContext.ensureActive()
                val l = reader.readLine() ?: break
                val firstTab = l.indexOf('\t')
                if (firstTab < 0) continue
                val nTitle = l.substring(0, firstTab)

                val exactMatch = nTitle == cleanTitle ||
                        (!cleanOriginalTitle.isNullOrBlank() && nTitle == cleanOriginalTitle)
                val prefixMatch = (titlePrefix != null && nTitle.startsWith(titlePrefix)) ||
                        (originalPrefix != null && nTitle.startsWith(originalPrefix))
                // This searches the whole line, so the id may also be found inside the title or
                // the URL. That is why the id column is compared again before a line is added.
                val imdbMatch = cleanImdb != null && l.contains(cleanImdb)

                if (exactMatch || prefixMatch || imdbMatch) {
                    // Splitting happens only after a match, so lines that do not match cost just
                    // an indexOf and a substring.
                    val cols = l.split('\t')
                    // Lines with fewer than eight columns are skipped without notice.
                    if (cols.size >= 8) {
                        val c = cols[2]
                        // Empty year and IMDb columns become null rather than empty strings.
                        val year = c.ifEmpty { null }
                        val imdbId = cols[3].ifEmpty { null }

                        val url = cols[7]
                        val group = cols[4]

                        // A season or episode that is not numeric, including an empty one, becomes
                        // null.
                        val season = cols[5].toIntOrNull()
                        val episode = cols[6].toIntOrNull()

                        if (url.isNotBlank()) {
                            // Linha achada só pelo IMDb em outra coluna é descartada se o ID não bater
                            if (!imdbMatch || imdbId == cleanImdb || exactMatch || prefixMatch) {
                                candidates.add(M3UStreamProvider.IndexedM3UEntry(cols[1], nTitle, year, imdbId, group, url, season, episode))
                                if (candidates.size >= 40) break
                            }
                        }
                    }
                }
            }
        }
    } catch (e: Exception) {
        // Explicit rethrow, because the single Exception catch also catches CancellationException.
        if (e is CancellationException) throw e
        Log.w("M3UStreamProvider", "Falha ao ler índice em disco (${idxFile.name}): ${e.message}")
    }

    // Any failure above is already logged here, so the caller gets a possibly empty list rather
    // than an exception.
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
