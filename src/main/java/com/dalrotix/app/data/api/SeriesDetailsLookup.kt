/*
 * Resolves a TV series to a TmdbResult from a title, an optional year, an IMDb id and an original
 * title, on an IO thread. It tries progressively looser matches and stops at the first hit: a find
 * by IMDb id, then a title search with the year and then without it, then the original title in
 * the same two ways. A found result is cached under a key built from the IMDb id when one is
 * given, otherwise from the cleaned title and year. Misses are not cached, and errors are logged
 * and yield null.
 */
package com.dalrotix.app.data.api

import android.util.Log
import java.net.URLEncoder

internal class SeriesDetailsLookup(
    private val rawTitle: String,
    private val rawYear: String?,
    private val imdbId: String?,
    private val originalTitle: String?,
) {
    suspend operator fun invoke(): TmdbResult? = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        try {
            val (apiKey, readToken) = TmdbApiClient.getAuthCredentials()
            if (apiKey.isBlank() && readToken.isBlank()) {
                Log.w("TmdbApiClient", "TMDb API Key / Token is blank")
                return@withContext null
            }

            val (cleanTitle, extractedYear) = OmdbApiClient.normalizeTitle(rawTitle)
            // A year parsed from the title wins. Otherwise rawYear is used only when it is exactly
            // four characters, so "2019" is kept but "19" becomes null.
            val finalYear = extractedYear ?: rawYear?.takeIf { it.isNotBlank() && it.length == 4 }

            // Check cache — keyed by IMDB ID when available
            val cacheKey = if (!imdbId.isNullOrBlank()) "id_$imdbId" else "tv_${cleanTitle}_$finalYear"
            val cached = TmdbApiClient.cache[cacheKey]
            if (cached is TmdbResult) return@withContext cached

            // Step 1: Direct lookup by IMDB ID
            if (!imdbId.isNullOrBlank()) {
                val cleanImdb = imdbId.trim()
                // Only ids with the "tt" prefix (any case) are sent to the find endpoint; other
                // ids fall through to the title search.
                if (cleanImdb.startsWith("tt", ignoreCase = true)) {
                    val findUrl = "https://api.themoviedb.org/3/find/${URLEncoder.encode(cleanImdb, "UTF-8")}?external_source=imdb_id&language=pt-BR"
                    val findJson = TmdbApiClient.fetchJson(findUrl, apiKey, readToken)
                    val tvResults = findJson?.optJSONArray("tv_results")
                    if (tvResults != null && tvResults.length() > 0) {
                        // Only the first TV match in the find response is used; a non-positive id
                        // skips the details fetch.
                        val tvId = tvResults.getJSONObject(0).optInt("id", 0)
                        if (tvId > 0) {
                            val result = TmdbApiClient.fetchTvDetails(tvId, apiKey, readToken)
                            if (result != null) {
                                TmdbApiClient.cache[cacheKey] = result
                                return@withContext result
                            }
                        }
                    }
                }
            }

            // Step 2: Search by cleaned title + year
            var result = TmdbApiClient.searchTv(cleanTitle, finalYear, apiKey, readToken)

            // Step 3: If no result with year, try without year
            if (result == null && !finalYear.isNullOrBlank()) {
                result = TmdbApiClient.searchTv(cleanTitle, null, apiKey, readToken)
            }

            // Step 4: Try the "original title" if available
            if (result == null && !originalTitle.isNullOrBlank()) {
                val (origClean, origYear) = OmdbApiClient.normalizeTitle(originalTitle)
                // A year found inside the original title takes precedence over the year taken from
                // the main title.
                result = TmdbApiClient.searchTv(origClean, origYear ?: finalYear, apiKey, readToken)
                if (result == null) {
                    result = TmdbApiClient.searchTv(origClean, null, apiKey, readToken)
                }
            }

            if (result != null) TmdbApiClient.cache[cacheKey] = result
            result
        } catch (e: Exception) {
            Log.e("TmdbApiClient", "Error fetching series from TMDb: ${e.message}", e)
            null
        }
    }
}
