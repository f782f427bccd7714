/*
 * Searches movies by a free-text query on an IO thread; a blank query yields an empty list, and
 * every returned result is tagged with the "movie" media type.
 */
package com.dalrotix.app.data.api

import java.net.URLEncoder

internal class MovieSearch(
    private val query: String,
    private val page: Int,
) {
    suspend operator fun invoke(): List<TmdbResult> = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        val cleanQuery = query.trim()
        if (cleanQuery.isBlank()) return@withContext emptyList()
        val encoded = URLEncoder.encode(cleanQuery, "UTF-8")
        TmdbApiClient.fetchTmdbList(false, "search/movie?query=$encoded&include_adult=false&page=$page")
            .map { it.copy(mediaType = "movie") }
    }
}
