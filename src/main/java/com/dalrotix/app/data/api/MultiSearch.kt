/*
 * Runs a combined movie and TV search against the TMDb multi-search endpoint on an IO thread and
 * turns each usable JSON item into a TmdbResult. Items that are neither movies nor TV shows, that
 * lack a positive id, or that lack a non-blank title are skipped. JSON field names differ by media
 * type, so each field is chosen per item. Any exception is logged, and the results gathered so far
 * are returned rather than thrown.
 */
package com.dalrotix.app.data.api

import android.util.Log
import java.net.URLEncoder
import java.util.Locale

internal class MultiSearch(
    private val query: String,
    private val page: Int,
) {
    suspend operator fun invoke(): List<TmdbResult> = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        val cleanQuery = query.trim()
        if (cleanQuery.isBlank()) return@withContext emptyList()

        val results = mutableListOf<TmdbResult>()
        try {
            val (apiKey, readToken) = TmdbApiClient.getAuthCredentials()
            // Without either credential no request is made, and the search quietly yields nothing.
            if (apiKey.isBlank() && readToken.isBlank()) return@withContext emptyList()

            val encoded = URLEncoder.encode(cleanQuery, "UTF-8")
            val url = "https://api.themoviedb.org/3/search/multi?query=$encoded&language=pt-BR&include_adult=false&page=$page"
            val json = TmdbApiClient.fetchJson(url, apiKey, readToken) ?: return@withContext emptyList()
            val arr = json.optJSONArray("results") ?: return@withContext emptyList()

            for (i in 0 until arr.length()) {
                val item = arr.getJSONObject(i)
                val mediaType = item.optString("media_type", "")
                // People and any other media types returned by multi-search are dropped here.
                if (mediaType != "movie" && mediaType != "tv") continue

                val tmdbId = item.optInt("id", 0)
                if (tmdbId <= 0) continue

                val title = when (mediaType) {
                    "movie" -> item.optString("title", null)?.takeIf { it.isNotBlank() }
                    "tv" -> item.optString("name", null)?.takeIf { it.isNotBlank() }
                    else -> null
                } ?: continue

                val originalTitle = when (mediaType) {
                    "movie" -> item.optString("original_title", null)?.takeIf { it.isNotBlank() }
                    "tv" -> item.optString("original_name", null)?.takeIf { it.isNotBlank() }
                    else -> null
                }

                val releaseDate = when (mediaType) {
                    "movie" -> item.optString("release_date", null)
                    "tv" -> item.optString("first_air_date", null)
                    else -> null
                }
                // The year is the first four characters of the date, so "2019-05-31" gives "2019";
                // an empty date gives null.
                val year = releaseDate?.take(4)?.takeIf { it.isNotBlank() }
                val overview = item.optString("overview", null)?.takeIf { it.isNotBlank() }

                // A value equal to the text "null" is treated as missing, as a blank one is.
                val posterPath = item.optString("poster_path", null)?.takeIf { it.isNotBlank() && it != "null" }
                val posterUrl = posterPath?.let { "https://image.tmdb.org/t/p/w500$it" }

                val backdropPath = item.optString("backdrop_path", null)?.takeIf { it.isNotBlank() && it != "null" }
                // Without a backdrop the poster URL is reused, so backdrop is null only when both
                // images are missing.
                val backdropUrl = backdropPath?.let { "https://image.tmdb.org/t/p/w1280$it" } ?: posterUrl

                val voteAverage = item.optDouble("vote_average", 0.0)
                // The US locale keeps the decimal separator a dot, so 7.46 becomes "7.5/10"; a
                // zero or missing vote_average leaves the rating null.
                val rating = if (voteAverage > 0.0) String.format(Locale.US, "%.1f/10", voteAverage) else null

                results.add(
                    TmdbResult(
                        title = title,
                        originalTitle = originalTitle,
                        year = year,
                        plot = overview,
                        poster = posterUrl,
                        backdrop = backdropUrl,
                        rating = rating,
                        tmdbId = tmdbId,
                        mediaType = mediaType,
                    ),
                )
            }
        } catch (e: Exception) {
            Log.e("TmdbApiClient", "Error in searchMulti: ${e.message}", e)
        }
        results
    }
}
