/*
 * Room access to series by playlist, page or name pattern, with replacing inserts and a
 * per-playlist delete.
 */
package com.dalrotix.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dalrotix.app.data.model.SeriesItem

@Dao
interface SeriesDao {
    @Query("SELECT * FROM series WHERE playlistId = :playlistId")
    suspend fun getSeriesForPlaylist(playlistId: String): List<SeriesItem>

    /**
     * Paging works by limit and offset, so page 2 of size 30 uses limit 30 and offset 30.
     */
    @Query("SELECT * FROM series WHERE playlistId = :playlistId LIMIT :limit OFFSET :offset")
    suspend fun getSeriesForPlaylistPaged(playlistId: String, limit: Int, offset: Int): List<SeriesItem>

    /**
     * Wildcards come from the caller, such as "%lost%". The search covers all playlists, not one.
     */
    @Query("SELECT * FROM series WHERE name LIKE :query")
    suspend fun searchSeriesByNameQuery(query: String): List<SeriesItem>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSeries(series: List<SeriesItem>)

    @Query("DELETE FROM series WHERE playlistId = :playlistId")
    suspend fun deleteSeriesForPlaylist(playlistId: String)
}
