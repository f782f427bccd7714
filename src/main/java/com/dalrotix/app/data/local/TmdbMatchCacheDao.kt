/*
 * Room access to the TMDB match cache, grouped by playlist and category type. It reads, inserts
 * with replace, and deletes by category or playlist, and it also expires old rows by timestamp.
 */
package com.dalrotix.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dalrotix.app.data.model.TmdbMatchCache

@Dao
interface TmdbMatchCacheDao {
    /**
     * categoryType is compared as exact text, so the caller must pass the same string that was
     * stored.
     */
    @Query("SELECT * FROM tmdb_match_cache WHERE playlistId = :playlistId AND categoryType = :categoryType")
    suspend fun getCacheByCategory(playlistId: String, categoryType: String): List<TmdbMatchCache>

    @Query("SELECT * FROM tmdb_match_cache WHERE playlistId = :playlistId")
    suspend fun getCacheForPlaylist(playlistId: String): List<TmdbMatchCache>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCache(items: List<TmdbMatchCache>)

    /**
     * Clears one category's cache for a playlist and leaves the other categories in place.
     */
    @Query("DELETE FROM tmdb_match_cache WHERE playlistId = :playlistId AND categoryType = :categoryType")
    suspend fun deleteCacheByCategory(playlistId: String, categoryType: String)

    @Query("DELETE FROM tmdb_match_cache WHERE playlistId = :playlistId")
    suspend fun deleteCacheForPlaylist(playlistId: String)

    /**
     * Removes rows strictly older than expiryTime. With expiryTime 1000, a row stamped 999 is
     * deleted and one stamped 1000 stays. The query covers every playlist.
     */
    @Query("DELETE FROM tmdb_match_cache WHERE timestamp < :expiryTime")
    suspend fun deleteExpiredCache(expiryTime: Long)
}
