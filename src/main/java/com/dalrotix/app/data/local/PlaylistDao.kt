/*
 * Room access to the playlists table, keyed by id. It reads all rows or one row, inserts, updates
 * either the whole row or just the load counts, renames, and deletes.
 */
package com.dalrotix.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dalrotix.app.data.model.Playlist

@Dao
interface PlaylistDao {
    @Query("SELECT * FROM playlists")
    suspend fun getAllPlaylists(): List<Playlist>

    /**
     * Returns null when no playlist has this id.
     */
    @Query("SELECT * FROM playlists WHERE id = :id")
    suspend fun getPlaylistById(id: String): Playlist?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPlaylist(playlist: Playlist)

    /**
     * Matches on the primary key and writes every column. If no row matches, nothing changes.
     */
    @Update
    suspend fun updatePlaylist(playlist: Playlist)

    /**
     * Stores the counts and time of a finished load; the other columns stay as they are.
     */
    @Query("UPDATE playlists SET liveCount = :liveCount, movieCount = :movieCount, seriesCount = :seriesCount, lastUpdated = :lastUpdated WHERE id = :id")
    suspend fun updatePlaylist(id: String, liveCount: Int, movieCount: Int, seriesCount: Int, lastUpdated: Long)

    /**
     * Changes only the name column. An unknown id updates nothing.
     */
    @Query("UPDATE playlists SET name = :newName WHERE id = :id")
    suspend fun rename(id: String, newName: String)

    /**
     * Touches only the playlists table. Channels, movies, series and match-cache rows have their
     * own per-playlist deletes in the other DAOs.
     */
    @Query("DELETE FROM playlists WHERE id = :id")
    suspend fun deletePlaylistById(id: String)
}
