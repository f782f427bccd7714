/*
 * Stores one favorite as a row in the Room table named favorites.
 */
package com.dalrotix.app.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room keys rows by id, and contentId is a separate column.
 */
@Entity(tableName = "favorites")
data class FavoriteItem(
    @PrimaryKey val id: String,
    val contentId: String,
    val type: ContentType,
    val title: String,
    val category: String,
    val streamUrl: String?,
    val posterUrl: String?
)
