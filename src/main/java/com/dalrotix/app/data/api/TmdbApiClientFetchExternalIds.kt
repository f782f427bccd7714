/*
 * Looks up a title's IMDb id from TMDB's external_ids endpoint. The cache key combines media type
 * and TMDB id, and only non-blank results are stored, so a miss is retried on the next call.
 */
package com.dalrotix.app.data.api

internal suspend fun TmdbApiClient.fetchExternalIds(isTv: Boolean, tmdbId: Int): String? {
    val urlType = if (isTv) "tv" else "movie"
    val cacheKey = "$urlType:$tmdbId"
    TmdbApiClient.externalIdsCache[cacheKey]?.let { cached ->
        return cached.takeIf { it.isNotBlank() }
    }
    val (keyV3, authReadToken) = TmdbApiClient.getAuthCredentials()
    val url = "https://api.themoviedb.org/3/$urlType/$tmdbId/external_ids"

    val json = TmdbApiClient.fetchJson(url, keyV3, authReadToken)
    // A literal "null" string is treated the same as a missing id.
    val imdbId = json?.optString("imdb_id")?.takeIf { it.isNotBlank() && it != "null" }
    if (imdbId != null) TmdbApiClient.externalIdsCache[cacheKey] = imdbId
    return imdbId
}
