/*
 * Returns the list of TV genres, serving a non-empty in-memory copy held by TmdbApiClient when one
 * exists and otherwise fetching it from TMDb on an IO thread. Missing credentials, a failed
 * request, a missing genres array, an exception, or a parse that yields no valid genre all fall
 * back to DEFAULT_TV_GENRES. The fallback is never stored as the cached list, so the next call
 * tries the network again.
 */
package com.dalrotix.app.data.api

import android.util.Log

internal class TvGenresLookup {
    suspend operator fun invoke(): List<TmdbGenre> = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        TmdbApiClient.cachedTvGenres?.takeIf { it.isNotEmpty() }?.let { return@withContext it }
        try {
            val (apiKey, readToken) = TmdbApiClient.getAuthCredentials()
            if (apiKey.isBlank() && readToken.isBlank()) return@withContext TmdbApiClient.DEFAULT_TV_GENRES
            val json = TmdbApiClient.fetchJson("https://api.themoviedb.org/3/genre/tv/list?language=pt-BR", apiKey, readToken)
                ?: return@withContext TmdbApiClient.DEFAULT_TV_GENRES
            val arr = json.optJSONArray("genres") ?: return@withContext TmdbApiClient.DEFAULT_TV_GENRES
            buildList {
                for (i in 0 until arr.length()) {
                    val genreObject = arr.getJSONObject(i)
                    val id = genreObject.optInt("id", 0)
                    val name = genreObject.optString("name", "").trim()
                    // Entries without a positive id or a non-blank trimmed name are skipped.
                    if (id > 0 && name.isNotBlank()) add(TmdbGenre(id, name))
                }
            }.takeIf { it.isNotEmpty() }
                ?.also { TmdbApiClient.cachedTvGenres = it }
                ?: TmdbApiClient.DEFAULT_TV_GENRES
        } catch (e: Exception) {
            Log.e("TmdbApiClient", "Error fetching TV genres from TMDb: ${e.message}", e)
            TmdbApiClient.DEFAULT_TV_GENRES
        }
    }
}
