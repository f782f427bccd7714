/*
 * Room access to the history table. It offers newest-first listing by lastWatchedAt, lookup by
 * stream URL, and removal by either id or URL.
 */
package com.dalrotix.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dalrotix.app.data.model.HistoryItem

@Dao
interface HistoryDao {
    /**
     * Runs the same query as getAllHistory, so both return every row sorted by most recent
     * lastWatchedAt.
     */
    @Query("SELECT * FROM history ORDER BY lastWatchedAt DESC")
    suspend fun getContinueWatchingHistory(): List<HistoryItem>

    @Query("SELECT * FROM history ORDER BY lastWatchedAt DESC")
    suspend fun getAllHistory(): List<HistoryItem>

    /**
     * The n most recently watched rows, newest first.
     */
    @Query("SELECT * FROM history ORDER BY lastWatchedAt DESC LIMIT :n")
    suspend fun getLastN(n: Int): List<HistoryItem>

    /**
     * If several rows share a URL, one arbitrary match is returned. It returns null when none
     * exists.
     */
    @Query("SELECT * FROM history WHERE streamUrl = :streamUrl LIMIT 1")
    suspend fun getHistoryByStreamUrl(streamUrl: String): HistoryItem?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertHistory(history: HistoryItem)

    @Query("DELETE FROM history WHERE id = :id")
    suspend fun deleteHistoryById(id: String)

    /**
     * Deletes all rows with this URL, while deleteHistoryById removes only the row with that id.
     */
    @Query("DELETE FROM history WHERE streamUrl = :streamUrl")
    suspend fun deleteHistoryByStreamUrl(streamUrl: String)
}
