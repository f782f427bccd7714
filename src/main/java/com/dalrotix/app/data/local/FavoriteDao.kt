/*
 * Room access to the favorites table, where lookups and deletes go by contentId.
 */
package com.dalrotix.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dalrotix.app.data.model.FavoriteItem

@Dao
interface FavoriteDao {
    @Query("SELECT * FROM favorites")
    suspend fun getAllFavorites(): List<FavoriteItem>

    /**
     * LIMIT 1 returns a single row even if several share the contentId, and null when none match.
     */
    @Query("SELECT * FROM favorites WHERE contentId = :contentId LIMIT 1")
    suspend fun getFavoriteByContentId(contentId: String): FavoriteItem?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFavorite(favorite: FavoriteItem)

    /**
     * Removes every row with this contentId, not just one.
     */
    @Query("DELETE FROM favorites WHERE contentId = :contentId")
    suspend fun deleteFavoriteByContentId(contentId: String)
}
