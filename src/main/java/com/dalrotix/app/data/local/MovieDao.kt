/*
 * Room access to movies by playlist, page, category or name pattern, with replacing inserts and a
 * per-playlist delete.
 */
package com.dalrotix.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dalrotix.app.data.model.MovieItem

@Dao
interface MovieDao {
    @Query("SELECT * FROM movies WHERE playlistId = :playlistId")
    suspend fun getMoviesForPlaylist(playlistId: String): List<MovieItem>

    /**
     * For example, limit 20 with offset 40 skips 40 matching rows and returns up to the next 20.
     */
    @Query("SELECT * FROM movies WHERE playlistId = :playlistId LIMIT :limit OFFSET :offset")
    suspend fun getMoviesForPlaylistPaged(playlistId: String, limit: Int, offset: Int): List<MovieItem>

    @Query("SELECT * FROM movies WHERE playlistId = :playlistId AND groupTitle = :category")
    suspend fun getMoviesByCategory(playlistId: String, category: String): List<MovieItem>

    /**
     * The caller must supply the wildcards, such as "%matrix%". A bare word only matches whole
     * names, and SQLite LIKE ignores ASCII case. This query searches every playlist.
     */
    @Query("SELECT * FROM movies WHERE name LIKE :query")
    suspend fun searchMoviesByNameQuery(query: String): List<MovieItem>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMovies(movies: List<MovieItem>)

    /**
     * Deletes only this playlist's movies.
     */
    @Query("DELETE FROM movies WHERE playlistId = :playlistId")
    suspend fun deleteMoviesForPlaylist(playlistId: String)
}
