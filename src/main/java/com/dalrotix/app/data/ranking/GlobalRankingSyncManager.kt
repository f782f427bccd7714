/*
 * Runs ranking start-up work away from the main thread. initializeOnBoot switches to the IO
 * dispatcher and has LocalRankingRepository hydrate its memory cache.
 */
package com.dalrotix.app.data.ranking

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object GlobalRankingSyncManager {
    const val GLOBAL_RANKING_SYNC_ENABLED = false

    private const val TAG = "GlobalRankingSync"
    /**
     * These are time-to-live spans in milliseconds: 6 hours for standard devices and 12 for
     * low-RAM TVs, so 6 × 60 × 60 × 1000 = 21,600,000.
     */
    private const val SYNC_TTL_STANDARD_MS = 6L * 60L * 60L * 1000L
    private const val SYNC_TTL_TV_LOW_RAM_MS = 12L * 60L * 60L * 1000L
    /**
     * This is five minutes, and the next line is seven days, both in milliseconds.
     */
    private const val MIN_FLUSH_INTERVAL_MS = 5L * 60L * 1000L
    private const val OUTBOX_MAX_AGE_MS = 7L * 24L * 60L * 60L * 1000L

    private val isPulling = AtomicBoolean(false)
    private val isFlushing = AtomicBoolean(false)

    @Volatile
    private var lastFlushAttemptMs: Long = 0L

    suspend fun initializeOnBoot(context: Context, force: Boolean = false) {
        withContext(Dispatchers.IO) {
            // The application context outlives any activity, so the cache is not tied to a
            // short-lived screen.
            val appContext = context.applicationContext
            LocalRankingRepository.hydrateMemoryCache(appContext)
        }
    }

    suspend fun flushOutboxIfNeeded(context: Context, force: Boolean = false) {
        withContext(Dispatchers.IO) {
            // Currently a no-op.
        }
    }
}
