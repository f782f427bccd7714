package com.dalrotix.app.data.model

/**
 * Only playlistId, localId, categoryType and title are required; updatedAt defaults to creation
 * time in epoch milliseconds, matchScore to 100.
 */
data class TmdbMatchCache(
    val playlistId: String,
    val localId: String,
    val categoryType: String,
    val tmdbId: Int? = null,
    val title: String,
    val posterUrl: String? = null,
    val backdropUrl: String? = null,
    val rating: String? = null,
    val overview: String? = null,
    val year: String? = null,
    val genre: String? = null,
    val streamUrl: String = "",
    val badgeInfo: String? = null,
    val contentType: ContentType = ContentType.MOVIE,
    val extraJson: String? = null,
    val matchScore: Int = 100,
    val updatedAt: Long = System.currentTimeMillis(),
)
