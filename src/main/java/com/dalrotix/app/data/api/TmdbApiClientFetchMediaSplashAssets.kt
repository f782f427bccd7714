/*
 * Finds a logo URL and a backdrop URL for a splash screen and returns them as a (logo, backdrop)
 * pair in which either may be null. It takes the TMDB id from the content hint or, failing that,
 * from the first search result. It then reads that title's images endpoint and scores the logos to
 * pick the best one. Only the final result is cached, under a key built from the hint and the
 * lowercased query. Early exits for missing credentials, no id or a failed fetch are not cached,
 * and neither are exceptions.
 */
package com.dalrotix.app.data.api

import android.util.Log

/** Logo oficial (TMDB) + backdrop como fallback no splash. */
internal suspend fun TmdbApiClient.fetchMediaSplashAssets(
    title: String,
    isSeries: Boolean,
    contentIdHint: String?
): Pair<String?, String?> {
    // Cuts off season and episode suffixes, so "Show - T2" becomes "Show", as does anything after
    // " - ".
    val cleanQuery = title
        .substringBefore(" - T")
        .substringBefore(" • T")
        .substringBefore(" - ")
        .trim()
    val urlType = if (isSeries) "tv" else "movie"
    val cacheKey = "$urlType:${contentIdHint.orEmpty()}:${cleanQuery.lowercase()}:v2"
    TmdbApiClient.splashAssetsCache[cacheKey]?.let { return it }
    return try {
        val (keyV3, authReadToken) = TmdbApiClient.getAuthCredentials()
        if (keyV3.isBlank() && authReadToken.isBlank()) {
            val empty = null to null
            return empty
        }

        // A hint like "tmdb_tv_1234_x" becomes 1234. A missing or unparsable hint gives 0, which
        // triggers the title search.
        var tmdbId = contentIdHint
            ?.replace(Regex("^tmdb_[a-z]+_"), "")
            ?.substringBefore("_")
            ?.trim()
            ?.toIntOrNull() ?: 0
        var backdropFallback: String? = null
        if (tmdbId <= 0 && cleanQuery.isNotBlank()) {
            val search = if (isSeries) {
                TmdbApiClient.searchTvShows(cleanQuery, 1)
            } else {
                TmdbApiClient.searchMovies(cleanQuery, 1)
            }
            search.firstOrNull()?.let { first ->
                val foundId = first.tmdbId
                if (foundId != null && foundId > 0) {
                    tmdbId = foundId
                    // This image from the search result later takes precedence over the backdrops
                    // returned by the images endpoint.
                    backdropFallback = first.backdrop ?: first.poster
                }
            }
        }
        if (tmdbId <= 0) {
            val out = null to backdropFallback
            return out
        }
        val url = "https://api.themoviedb.org/3/$urlType/$tmdbId/images" +
            "?include_image_language=pt,en,null"
        val json = TmdbApiClient.fetchJson(url, keyV3, authReadToken)
            ?: run {
                val out = null to backdropFallback
                return out
            }

        val logos = json.optJSONArray("logos")
        var bestLogoPath: String? = null
        var bestScore = -1.0
        if (logos != null && logos.length() > 0) {
            for (i in 0 until logos.length()) {
                val entry = logos.getJSONObject(i)
                val path = entry.optString("file_path", "").trim()
                // SVG logos are skipped, along with empty paths and literal "null" paths.
                if (path.isBlank() || path == "null" || path.endsWith(".svg", ignoreCase = true)) continue
                val lang = entry.optString("iso_639_1", "").lowercase()
                val width = entry.optInt("width", 0)
                val vote = entry.optDouble("vote_average", 0.0)
                val langScore = when (lang) {
                    "pt" -> 3
                    "en" -> 2
                    "xx", "", "null" -> 1
                    else -> 0
                }
                val widthScore = if (width >= 500 || width == 0) 1 else 0
                // A width of 500 or more, or an unknown width, contributes 1000. Language adds 100
                // per rank, and width adds up to 10 on top of the vote. For example, a 1000-wide
                // pt logo with vote 5 scores 1000 + 300 + 4.17 + 5 = 1309.17.
                val score = widthScore * 1_000.0 + langScore * 100.0 +
                    width.coerceAtMost(2400) / 2400.0 * 10 + vote
                if (score > bestScore) {
                    bestScore = score
                    bestLogoPath = path
                }
            }
        }

        var backdrop = backdropFallback
        if (backdrop.isNullOrBlank()) {
            val backdrops = json.optJSONArray("backdrops")
            if (backdrops != null && backdrops.length() > 0) {
                // Only the first backdrop entry is considered, and it is requested at w1280 size.
                val path = backdrops.getJSONObject(0).optString("file_path", "").trim()
                if (path.isNotBlank() && path != "null") {
                    backdrop = "https://image.tmdb.org/t/p/w1280$path"
                }
            }
        }

        val result = bestLogoPath?.let { "https://image.tmdb.org/t/p/original$it" } to backdrop
        result.also { TmdbApiClient.splashAssetsCache[cacheKey] = it }
    } catch (e: Exception) {
        Log.w("TmdbApiClient", "Error fetching splash assets for $cleanQuery: ${e.message}")
        null to null
    }
}
