package com.dalrotix.app.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A movie from a playlist, an add-on or TMDB. The category is stored in the groupTitle column that
 * the DAO's queries name.
 */
@Entity(tableName = "movies")
data class MovieItem(
    @PrimaryKey val id: String = "",
    val playlistId: String = "",
    val name: String = "",
    val streamUrl: String = "",
    val posterUrl: String? = null,
    @ColumnInfo(name = "groupTitle") val category: String = "Filmes",
    val year: String? = null,
    val genre: String? = null,
    val rating: String? = null,
    val description: String? = null,
    val backdropUrl: String? = null,
    val duration: String? = null,
    val director: String? = null,
    val cast: String? = null,
    val isFavorite: Boolean = false
)
