/*
 * Fetches one movie's details by TMDb id and caches them as "movie_id_<id>"; a non-positive id,
 * blank credentials, a miss or an exception gives null.
 */
package com.dalrotix.app.data.api

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun TmdbApiClient.getMovieDetailsById(tmdbId: Int): TmdbResult? = withContext(Dispatchers.IO) {
    if (tmdbId <= 0) return@withContext null
    val cacheKey = "movie_id_$tmdbId"
    val cached = cache[cacheKey]
    // The cache is checked before credentials are read, so a cached movie is returned even when
    // key and token are blank.
    if (cached != null) return@withContext cached

    try {
        val (apiKey, apiToken) = getAuthCredentials()
        if (apiKey.isBlank() && apiToken.isBlank()) return@withContext null
        val result = fetchMovieDetails(tmdbId, apiKey, apiToken)
        if (result != null) {
            cache[cacheKey] = result
        }
        return@withContext result
    } catch (e: Exception) {
        Log.e("TmdbApiClient", "Error fetching movie by ID $tmdbId from TMDb: ${e.message}", e)
    }
    null
}
