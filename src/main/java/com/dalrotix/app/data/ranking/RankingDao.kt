/*
 * Room access to three tables: a global score cache read highest analysisScore first, local stats
 * per source and engine, and a telemetry outbox that is queued, read in batches and deleted by
 * eventId.
 */
package com.dalrotix.app.data.ranking

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface RankingDao {
    @Query("SELECT * FROM global_source_ranking_cache ORDER BY analysisScore DESC")
    suspend fun getAllGlobalStats(): List<GlobalRankingCacheEntity>

    /**
     * Lookup keyed on the pair sourceKey and playerEngine, returning null when no row matches.
     */
    @Query("SELECT * FROM local_source_stats WHERE sourceKey = :sourceKey AND playerEngine = :playerEngine LIMIT 1")
    suspend fun getLocalStat(sourceKey: String, playerEngine: String): LocalSourceStatEntity?

    @Query("SELECT * FROM local_source_stats")
    suspend fun getAllLocalStats(): List<LocalSourceStatEntity>

    /**
     * REPLACE turns each insert into an upsert, so a row clashing on a unique key is dropped and
     * rewritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertGlobalStats(stats: List<GlobalRankingCacheEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertLocalStat(stat: LocalSourceStatEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun enqueueOutbox(event: TelemetryOutboxEntity)

    /**
     * Rows older than cutoffMs still come back when includePlaybackEvent is 1, oldest first, at
     * most 20 unless limit is passed.
     */
    @Query("SELECT * FROM telemetry_outbox WHERE createdAtMs >= :cutoffMs OR includePlaybackEvent = 1 ORDER BY createdAtMs ASC LIMIT :limit")
    suspend fun getPendingOutbox(cutoffMs: Long, limit: Int = 20): List<TelemetryOutboxEntity>

    @Query("DELETE FROM telemetry_outbox WHERE eventId IN (:eventIds)")
    suspend fun deleteOutboxByIds(eventIds: List<String>)

    @Query("DELETE FROM telemetry_outbox")
    suspend fun clearOutbox()

    @Query("DELETE FROM global_source_ranking_cache")
    suspend fun clearGlobalCache()

    @Query("DELETE FROM local_source_stats")
    suspend fun clearLocalStats()

    @Query("DELETE FROM telemetry_outbox WHERE createdAtMs < :cutoffMs")
    suspend fun pruneExpiredOutbox(cutoffMs: Long)
}
