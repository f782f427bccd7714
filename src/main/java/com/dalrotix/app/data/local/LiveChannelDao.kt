/*
 * Room access to live channels, which are always scoped by playlistId. The queries read all
 * channels, one page or one group, insert with replace, and delete a whole playlist.
 */
package com.dalrotix.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dalrotix.app.data.model.LiveChannel

@Dao
interface LiveChannelDao {
    @Query("SELECT * FROM live_channels WHERE playlistId = :playlistId")
    suspend fun getChannelsForPlaylist(playlistId: String): List<LiveChannel>

    /**
     * Offset counts the rows to skip. For example, limit 50 with offset 100 returns rows 101 to
     * 150 of this playlist.
     */
    @Query("SELECT * FROM live_channels WHERE playlistId = :playlistId LIMIT :limit OFFSET :offset")
    suspend fun getChannelsForPlaylistPaged(playlistId: String, limit: Int, offset: Int): List<LiveChannel>

    /**
     * Matches groupTitle exactly, so a category that differs only in spacing or wording returns
     * nothing.
     */
    @Query("SELECT * FROM live_channels WHERE playlistId = :playlistId AND groupTitle = :category")
    suspend fun getChannelsByCategory(playlistId: String, category: String): List<LiveChannel>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertChannels(channels: List<LiveChannel>)

    /**
     * Removes every channel of the playlist.
     */
    @Query("DELETE FROM live_channels WHERE playlistId = :playlistId")
    suspend fun deleteChannelsForPlaylist(playlistId: String)
}
