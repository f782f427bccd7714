package com.dalrotix.app.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * Omitting id generates a fresh random UUID, so two otherwise equal items never compare equal.
 * playedAt is stored in the lastWatchedAt column that the DAO's queries order by.
 */
@Entity(tableName = "history")
data class HistoryItem(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val contentId: String,
    val title: String,
    val type: ContentType,
    val streamUrl: String,
    val posterUrl: String? = null,
    val category: String? = null,
    val seriesName: String? = null,
    val seasonEpisode: String? = null,
    @ColumnInfo(name = "lastWatchedAt") val playedAt: Long = System.currentTimeMillis(),
    val playbackPosition: Long = 0L,
    val duration: Long = 0L,
    val isWatched: Boolean = false
) {
    /**
     * These getters only alias constructor fields; equals, hashCode and copy ignore them.
     */
    val lastPositionMs: Long get() = playbackPosition
    val totalDurationMs: Long get() = duration
}
