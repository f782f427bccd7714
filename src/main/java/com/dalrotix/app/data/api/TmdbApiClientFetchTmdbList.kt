/*
 * Loads a TMDb list endpoint for movies or TV on the IO dispatcher and maps each entry of its
 * "results" array into a TmdbResult. A key per kind and endpoint into listCache short-circuits
 * repeat calls, and only a non-empty list is stored, so an empty or failed fetch is tried again
 * next time. Credentials come from getAuthCredentials and the JSON from fetchJson. Genre ids are
 * matched against the built-in default genre lists, not a fetched list. An exception is logged and
 * returns the entries parsed before it, which are not cached.
 */
package com.dalrotix.app.data.api

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun TmdbApiClient.fetchTmdbList(isTv: Boolean, endpoint: String): List<TmdbResult> = withContext(Dispatchers.IO) {
    // The kind prefix keeps movies and TV apart for the same endpoint, e.g. "tv:popular" versus
    // "movie:popular".
    val cacheKey = if (isTv) "tv:$endpoint" else "movie:$endpoint"
    val cachedResult = listCache[cacheKey]
    // An empty cached list counts as a miss and triggers a new fetch.
    if (cachedResult != null && cachedResult.isNotEmpty()) {
        return@withContext cachedResult
    }

    val results = mutableListOf<TmdbResult>()
    try {
        val (key, token) = getAuthCredentials()
        // The fetch is abandoned only when both are blank; either a key or a token alone is enough
        // to go on.
        if (key.isBlank() && token.isBlank()) {
            Log.w("TmdbApiClient", "TMDb API Key / Token is blank")
            return@withContext emptyList()
        }

        // An endpoint that already has a query string gets the language added with "&", so
        // "discover/movie?page=2" becomes "discover/movie?page=2&language=pt-BR".
        val separator = if (endpoint.contains("?")) "&" else "?"
        val url = "https://api.themoviedb.org/3/$endpoint${separator}language=pt-BR"
        val json = fetchJson(url, key, token) ?: return@withContext emptyList()

        val resultsArray = json.optJSONArray("results") ?: return@withContext emptyList()
        for (i in 0 until resultsArray.length()) {
            val item = resultsArray.getJSONObject(i)
            val id = item.optInt("id", 0)
            // Entries without a positive id are dropped entirely.
            if (id <= 0) continue

            // TV and movie payloads use different field names for title, original title and date;
            // blank values become null.
            val title = item.optString(if (isTv) "name" else "title", null)?.takeIf { it.isNotBlank() }
            val originalTitle = item.optString(if (isTv) "original_name" else "original_title", null)?.takeIf { it.isNotBlank() }
            
            val dateStr = item.optString(if (isTv) "first_air_date" else "release_date", null)
            // Keeps the first four characters of the date, so "2019-05-30" gives "2019"; an empty
            // date gives null.
            val year = dateStr?.take(4)?.takeIf { it.isNotBlank() }
            
            val plot = item.optString("overview", null)?.takeIf { it.isNotBlank() }
            
            // A literal "null" string is also treated as no image; the path is appended to a w500
            // base here and to a w1280 base for backdrops.
            val posterPath = item.optString("poster_path", null)?.takeIf { it.isNotBlank() && it != "null" }
            val poster = posterPath?.let { "https://image.tmdb.org/t/p/w500$it" }
            
            val backdropPath = item.optString("backdrop_path", null)?.takeIf { it.isNotBlank() && it != "null" }
            val backdrop = backdropPath?.let { "https://image.tmdb.org/t/p/w1280$it" }
            
            val voteAverage = item.optDouble("vote_average", 0.0)
            // The US locale keeps a dot as the decimal separator whatever the device locale, so
            // 7.456 becomes "7.5/10"; a zero or missing average gives null.
            val rating = if (voteAverage > 0) String.format(java.util.Locale.US, "%.1f/10", voteAverage) else null

            val genreList = if (isTv) DEFAULT_TV_GENRES else DEFAULT_MOVIE_GENRES
            val genreIdsArray = item.optJSONArray("genre_ids")
            val genre = if (genreIdsArray != null && genreIdsArray.length() > 0) {
                val matchedGenres = mutableListOf<String>()
                for (j in 0 until genreIdsArray.length()) {
                    val gId = genreIdsArray.optInt(j, -1)
                    // Unknown ids fall back to the movie genre list
                    val gName = genreList.firstOrNull { it.id == gId }?.name ?: DEFAULT_MOVIE_GENRES.firstOrNull { it.id == gId }?.name
                    if (gName != null) matchedGenres.add(gName)
                }
                // Ids that match neither list are skipped and repeated names appear once; if
                // nothing matches, the joined string is blank and genre becomes null.
                matchedGenres.distinct().joinToString(", ").takeIf { it.isNotBlank() }
            } else {
                null
            }

            results.add(
                TmdbResult(
                    title = title,
                    originalTitle = originalTitle,
                    year = year,
                    plot = plot,
                    genre = genre,
                    poster = poster,
                    backdrop = backdrop,
                    rating = rating,
                    tmdbId = id,
                    mediaType = if (isTv) "tv" else "movie"
                )
            )
        }

        if (results.isNotEmpty()) {
            listCache[cacheKey] = results
        }
    } catch (e: Exception) {
        Log.e("TmdbApiClient", "Error fetching TMDb list from $endpoint: ${e.message}", e)
    }
    // After an exception this holds only the entries added before the failure.
    results
}
