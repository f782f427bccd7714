/*
 * Resolves one movie to a TmdbResult by trying, in order, an IMDb id lookup, a title search with
 * year, the same title without year, and then the original title with and without year, stopping
 * at the first hit. Title and year come from OmdbApiClient.normalizeTitle, and searchMovie and
 * fetchMovieDetails do the requests on the IO dispatcher. A hit is cached under the IMDb id when
 * one is given, otherwise under title and year. Misses are not cached, and exceptions are logged
 * and give null.
 */
package com.dalrotix.app.data.api

import android.util.Log
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun TmdbApiClient.getMovieDetails(rawTitle: String, rawYear: String?, imdbId: String? = null, originalTitle: String? = null): TmdbResult? = withContext(Dispatchers.IO) {
    try {
        val (apiKey, apiToken) = getAuthCredentials()
        if (apiKey.isBlank() && apiToken.isBlank()) {
            Log.w("TmdbApiClient", "TMDb API Key / Token is blank")
            return@withContext null
        }

        val (normalizedTitle, extractedYear) = OmdbApiClient.normalizeTitle(rawTitle)
        // A year taken from the title wins; rawYear is used only when it has exactly four
        // characters, so "2019" is kept and "19" is dropped.
        val finalYear = extractedYear ?: rawYear?.takeIf { it.length == 4 && it.isNotBlank() }
        // With no year the key still holds the text "null", e.g. "movie_Title_null".
        val cacheKey = if (!imdbId.isNullOrBlank()) "id_$imdbId" else "movie_${normalizedTitle}_${finalYear}"

        val cached = cache[cacheKey]
        if (cached != null) {
            return@withContext cached
        }

        // Resolve IMDb ids through the TMDb find endpoint first
        if (!imdbId.isNullOrBlank() && imdbId.trim().startsWith("tt", ignoreCase = true)) {
            // The trimmed id is URL-encoded before it goes into the path.
            val encodedId = URLEncoder.encode(imdbId.trim(), "UTF-8")
            val findUrl = "https://api.themoviedb.org/3/find/$encodedId?external_source=imdb_id&language=pt-BR"
            val findJson = fetchJson(findUrl, apiKey, apiToken)
            val movieResults = findJson?.optJSONArray("movie_results")
            // If find returns no movie result, no positive id, or no details, control falls
            // through to the title searches.
            if (movieResults != null && movieResults.length() > 0) {
                val firstResult = movieResults.getJSONObject(0)
                val tmdbId = firstResult.optInt("id", 0)
                if (tmdbId > 0) {
                    val details = fetchMovieDetails(tmdbId, apiKey, apiToken)
                    if (details != null) {
                        cache[cacheKey] = details
                        return@withContext details
                    }
                }
            }
        }

        var result = searchMovie(normalizedTitle, finalYear, apiKey, apiToken)
        // The year filter can exclude a match, so the search is repeated without it.
        if (result == null && !finalYear.isNullOrBlank()) {
            result = searchMovie(normalizedTitle, null, apiKey, apiToken)
        }

        if (result == null && !originalTitle.isNullOrBlank()) {
            val (normalizedOriginal, extractedOriginalYear) = OmdbApiClient.normalizeTitle(originalTitle)
            // The original title's own year is preferred, falling back to the year used for the
            // main title.
            val origYear = extractedOriginalYear ?: finalYear
            result = searchMovie(normalizedOriginal, origYear, apiKey, apiToken)
            if (result == null) {
                result = searchMovie(normalizedOriginal, null, apiKey, apiToken)
            }
        }

        if (result != null) {
            cache[cacheKey] = result
        }
        return@withContext result
    } catch (e: Exception) {
        Log.e("TmdbApiClient", "Error fetching movie from TMDb: ${e.message}", e)
    }
    null
}
