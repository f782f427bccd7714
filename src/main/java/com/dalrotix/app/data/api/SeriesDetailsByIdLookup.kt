/*
 * Fetches TV series details by TMDb id on an IO thread and returns null for a non-positive id,
 * missing credentials or an error. Successful results are stored in the shared TmdbApiClient cache
 * under a "tv_id_" key and served from there on later calls.
 */
package com.dalrotix.app.data.api

import android.util.Log

internal class SeriesDetailsByIdLookup(
    private val tmdbId: Int,
) {
    suspend operator fun invoke(): TmdbResult? = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        if (tmdbId <= 0) return@withContext null
        val cacheKey = "tv_id_$tmdbId"
        val cached = TmdbApiClient.cache[cacheKey]
        if (cached is TmdbResult) return@withContext cached
        try {
            val (apiKey, readToken) = TmdbApiClient.getAuthCredentials()
            if (apiKey.isBlank() && readToken.isBlank()) return@withContext null
            val result = TmdbApiClient.fetchTvDetails(tmdbId, apiKey, readToken)
            if (result != null) TmdbApiClient.cache[cacheKey] = result
            result
        } catch (e: Exception) {
            Log.e("TmdbApiClient", "Error fetching series by ID $tmdbId from TMDb: ${e.message}", e)
            null
        }
    }
}
