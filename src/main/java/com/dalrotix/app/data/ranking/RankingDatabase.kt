/*
 * Builds the one Room database, file dalrotix_ranking.db, behind the ranking tables and hands out
 * its single RankingDao.
 */
package com.dalrotix.app.data.ranking

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Persistência compartilhada do predictive ranking:
 * - cache de score global;
 * - stats locais por fonte/engine;
 * - outbox de telemetria.
 *
 * Ficheiro: dalrotix_ranking.db
 */
@Database(
    entities = [
        GlobalRankingCacheEntity::class,
        LocalSourceStatEntity::class,
        TelemetryOutboxEntity::class
    ],
    version = 1,
    exportSchema = false
)
abstract class RankingDatabase : RoomDatabase() {
    abstract fun rankingDao(): RankingDao

    companion object {
        /**
         * Volatile so an instance built on one thread is seen by the others without taking the
         * lock.
         */
        @Volatile
        private var INSTANCE: RankingDatabase? = null

        fun getInstance(context: Context): RankingDatabase {
            // The second null test inside synchronized stops two threads that both missed the fast
            // path from each building a database.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: run {
                    val appContext = context.applicationContext
                    Room.databaseBuilder(
                        appContext,
                        RankingDatabase::class.java,
                        "dalrotix_ranking.db"
                    ).build().also { INSTANCE = it }
                }
            }
        }
    }
}
