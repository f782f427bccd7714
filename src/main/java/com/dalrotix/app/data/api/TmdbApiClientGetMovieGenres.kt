/*
 * Returns the TMDb movie genre list for pt-BR, kept in cachedMovieGenres after the first non-empty
 * fetch. Blank credentials, a null response, a missing "genres" array, no valid entries or an
 * exception all return DEFAULT_MOVIE_GENRES, which is never cached, so the next call goes to the
 * network again.
 */
package com.dalrotix.app.data.api

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun TmdbApiClient.getMovieGenres(): List<TmdbGenre> = withContext(Dispatchers.IO) {
    val cached = cachedMovieGenres
    if (cached != null && cached.isNotEmpty()) return@withContext cached

    try {
        val (apiKey, apiToken) = getAuthCredentials()
        if (apiKey.isBlank() && apiToken.isBlank()) return@withContext DEFAULT_MOVIE_GENRES

        val url = "https://api.themoviedb.org/3/genre/movie/list?language=pt-BR"
        val json = fetchJson(url, apiKey, apiToken) ?: return@withContext DEFAULT_MOVIE_GENRES
        val genresArray = json.optJSONArray("genres") ?: return@withContext DEFAULT_MOVIE_GENRES
        val genres = mutableListOf<TmdbGenre>()
        for (i in 0 until genresArray.length()) {
            val item = genresArray.getJSONObject(i)
            val id = item.optInt("id", 0)
            val name = item.optString("name", "").trim()
            // Entries with a non-positive id or a blank trimmed name are skipped.
            if (id > 0 && name.isNotBlank()) {
                genres.add(TmdbGenre(id = id, name = name))
            }
        }
        if (genres.isNotEmpty()) {
            cachedMovieGenres = genres
            return@withContext genres
        }
    } catch (e: Exception) {
        Log.e("TmdbApiClient", "Error fetching movie genres from TMDb: ${e.message}", e)
    }
    DEFAULT_MOVIE_GENRES
}
