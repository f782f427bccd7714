package com.dalrotix.app.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Omitting category gives "Geral"; logoUrl and tvgId may stay null. The category is stored in the
 * groupTitle column that the DAO's queries name.
 */
@Entity(tableName = "live_channels")
data class LiveChannel(
    @PrimaryKey val id: String,
    val playlistId: String,
    val name: String,
    val streamUrl: String,
    val logoUrl: String? = null,
    @ColumnInfo(name = "groupTitle") val category: String = "Geral",
    val tvgId: String? = null,
    val isFavorite: Boolean = false
)
