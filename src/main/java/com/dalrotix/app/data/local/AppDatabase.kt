/*
 * Room database that holds the app's seven entity tables and gives out one shared instance per
 * process through getDatabase. Callers reach each table only through the matching DAO accessor,
 * and Converters supplies the string forms of enum and season-list values. The schema is version 6
 * with destructive fallback, so a version change that has no migration drops all stored rows and
 * rebuilds the tables.
 */
package com.dalrotix.app.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.model.TmdbMatchCache

@Database(
    entities = [Playlist::class, LiveChannel::class, MovieItem::class, SeriesItem::class, HistoryItem::class, FavoriteItem::class, TmdbMatchCache::class],
    version = 6,
    exportSchema = false
)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun playlistDao(): PlaylistDao
    abstract fun liveChannelDao(): LiveChannelDao
    abstract fun movieDao(): MovieDao
    abstract fun seriesDao(): SeriesDao
    abstract fun historyDao(): HistoryDao
    abstract fun favoriteDao(): FavoriteDao
    abstract fun tmdbMatchCacheDao(): TmdbMatchCacheDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            // The first read of the volatile field needs no lock. The second check inside
            // synchronized stops two threads that both saw null from each building its own
            // database.
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }
                // The application context is used so the long-lived singleton never holds on to an
                // Activity passed in as context.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "dalrotix_database"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
