package com.dalrotix.app.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * Only playlistId, localId, categoryType and title are required; updatedAt defaults to creation
 * time in epoch milliseconds, matchScore to 100. One row per item and category of a playlist;
 * updatedAt is stored in the timestamp column that the DAO's expiry query names.
 */
@Entity(tableName = "tmdb_match_cache", primaryKeys = ["playlistId", "categoryType", "localId"])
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
    @ColumnInfo(name = "timestamp") val updatedAt: Long = System.currentTimeMillis(),
)
