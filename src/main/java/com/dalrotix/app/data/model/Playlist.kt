package com.dalrotix.app.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A source the user added: an M3U list (url), an Xtream account (url, username, password) or an
 * add-on (url). The counts are those of its last load.
 */
@Entity(tableName = "playlists")
data class Playlist(
    @PrimaryKey val id: String,
    val name: String,
    val type: PlaylistType,
    val url: String = "",
    val username: String? = null,
    val password: String? = null,
    val lastUpdated: Long = 0L,
    val liveCount: Int = 0,
    val movieCount: Int = 0,
    val seriesCount: Int = 0
)
