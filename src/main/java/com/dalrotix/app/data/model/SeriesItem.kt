/*
 * Holds one series as a Room row in the "series" table, tied to its playlist through playlistId.
 */
package com.dalrotix.app.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room cannot store a List column by itself, so persisting seasons needs a registered type
 * converter.
 */
@Entity(tableName = "series")
data class SeriesItem(
    @PrimaryKey val id: String = "",
    val playlistId: String = "",
    val name: String = "",
    val posterUrl: String? = null,
    val category: String = "Séries",
    val year: String? = null,
    val genre: String? = null,
    val rating: String? = null,
    val description: String? = null,
    val seasons: List<SeasonItem> = emptyList(),
    val isFavorite: Boolean = false,
    val backdropUrl: String? = null,
    val cast: String? = null,
    val rated: String? = null
)
