/*
 * Keeps per-source playback ranking statistics in two in-memory maps keyed by "sourceKey::engine",
 * mirrored from the RankingDatabase DAO, alongside consent, salt, device token and sync metadata
 * in a private SharedPreferences file. hydrateMemoryCache loads both database tables into the maps
 * once. recordAttemptOutcome calls it first, then takes the current stat from the cache, the DAO
 * or a seeded provider baseline, in that order. It passes that stat to
 * SourceScoringEngine.updateLocalStat and writes the result back to both cache and DAO.
 * getHybridScoreSync reads only the memory cache, so it reflects stored history only after
 * hydration has run.
 */
package com.dalrotix.app.data.ranking

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object LocalRankingRepository {

    private const val TAG = "LocalRankingRepo"
    private const val PREFS_NAME = "dalrotix_ranking_prefs"
    private const val KEY_CONSENT = "telemetry_consent_enabled"
    private const val KEY_LOCAL_SALT = "local_salt_uuid"
    private const val KEY_DEVICE_TOKEN = "anon_device_token"
    private const val KEY_LAST_SYNC_MS = "global_sync_last_at_ms"
    private const val KEY_SYNC_ETAG = "global_sync_etag"

    /**
     * Hydration keys rows by their stored playerEngine string, so compositeKey lookups find them
     * only when that string equals the engine's wireName.
     */
    private val localMemoryCache = ConcurrentHashMap<String, LocalSourceStatEntity>()
    private val globalMemoryCache = ConcurrentHashMap<String, GlobalRankingCacheEntity>()
    /**
     * Once set, it is never reset here, even when loading failed.
     */
    @Volatile
    private var isHydrated = false

    private fun compositeKey(sourceKey: String, engine: PlayerEngineType): String {
        // A source "abc" with an engine whose wireName is "w" yields "abc::w".
        return "$sourceKey::${engine.wireName}"
    }

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun isTelemetryConsentEnabled(context: Context): Boolean {
        // Consent counts as enabled when nothing has been stored yet.
        return prefs(context).getBoolean(KEY_CONSENT, true)
    }

    fun setTelemetryConsentEnabled(context: Context, enabled: Boolean) {
        prefs(context).edit().putBoolean(KEY_CONSENT, enabled).apply()
    }

    fun getLocalSalt(context: Context): String {
        val p = prefs(context)
        var salt = p.getString(KEY_LOCAL_SALT, null)
        if (salt.isNullOrBlank()) {
            // The 36-character UUID loses its four dashes, leaving 32 hex characters, and only the
            // first 16 are kept.
            salt = UUID.randomUUID().toString().replace("-", "").take(16)
            p.edit().putString(KEY_LOCAL_SALT, salt).apply()
        }
        return salt
    }

    fun getAnonymousDeviceToken(context: Context): String {
        val p = prefs(context)
        var token = p.getString(KEY_DEVICE_TOKEN, null)
        if (token.isNullOrBlank()) {
            token = UUID.randomUUID().toString()
            p.edit().putString(KEY_DEVICE_TOKEN, token).apply()
        }
        return token
    }

    fun getLastSyncAtMs(context: Context): Long {
        return prefs(context).getLong(KEY_LAST_SYNC_MS, 0L)
    }

    fun getSyncEtag(context: Context): String {
        // An absent etag comes back as an empty string rather than null.
        return prefs(context).getString(KEY_SYNC_ETAG, "") ?: ""
    }

    fun saveSyncMetadata(context: Context, timestampMs: Long, etag: String?) {
        val editor = prefs(context).edit().putLong(KEY_LAST_SYNC_MS, timestampMs)
        // A null or blank etag keeps the previously stored one, while the timestamp is always
        // overwritten.
        if (!etag.isNullOrBlank()) {
            editor.putString(KEY_SYNC_ETAG, etag)
        }
        editor.apply()
    }

    suspend fun hydrateMemoryCache(context: Context) {
        // The flag is also set after a failure, so a failed load is not retried and the maps stay
        // as they were.
        if (isHydrated) return
        try {
            val dao = RankingDatabase.getInstance(context).rankingDao()
            val localList = dao.getAllLocalStats()
            val globalList = dao.getAllGlobalStats()
            // Rows are merged without clearing the map, and database rows replace entries with the
            // same key.
            localList.forEach { localMemoryCache["${it.sourceKey}::${it.playerEngine}"] = it }
            globalList.forEach { globalMemoryCache["${it.sourceKey}::${it.playerEngine}"] = it }
            isHydrated = true
        } catch (t: Throwable) {
            Log.w(TAG, "Falha ao hidratar cache de ranking: ${t.message}")
            isHydrated = true
        }
    }

    fun getHybridScoreSync(
        sourceKey: String,
        engine: PlayerEngineType = PlayerEngineType.LIBVLC,
        providerKey: String? = null
    ): HybridScoreResult {
        val composite = compositeKey(sourceKey, engine)
        val local = localMemoryCache[composite]
        // Without local stats, fall back to the seeded baseline of a public provider
        if (local == null && !providerKey.isNullOrBlank() && !providerKey.startsWith("private:")) {
            val seedBaseline = InitialRankingSeed.getBaselineForProvider(providerKey)
            if (seedBaseline != null) {
                return HybridScoreResult(
                    score = seedBaseline.score,
                    confidence = seedBaseline.confidence,
                    badge = SourceScoringEngine.classifyBadge(seedBaseline.score, seedBaseline.confidence, seedBaseline.attemptsTotal),
                    attemptsTotal = seedBaseline.attemptsTotal,
                    hasHistory = true
                )
            }
        }
        // No global stats are passed, so the score rests only on the local entry, which may be
        // null.
        return SourceScoringEngine.computeHybridScore(local, null)
    }

    suspend fun saveGlobalStatsBatch(context: Context, rows: List<GlobalRankingCacheEntity>) {
        if (rows.isEmpty()) return
        // The memory cache is updated before persisting, so readers see these rows even if the
        // database write fails.
        rows.forEach {
            globalMemoryCache["${it.sourceKey}::${it.playerEngine}"] = it
        }
        try {
            val dao = RankingDatabase.getInstance(context).rankingDao()
            dao.upsertGlobalStats(rows)
        } catch (t: Throwable) {
            Log.w(TAG, "Falha ao persistir cache global: ${t.message}")
        }
    }

    suspend fun recordAttemptOutcome(context: Context, input: AttemptOutcomeInput) {
        // User aborts leave no trace in the statistics.
        if (input.outcome == TelemetryOutcome.USER_ABORT) return

        val appContext = context.applicationContext
        // Hydrating first makes sure the cache lookup below sees rows already stored in the
        // database.
        hydrateMemoryCache(appContext)

        try {
            val dao = RankingDatabase.getInstance(appContext).rankingDao()
            var current = localMemoryCache[compositeKey(input.sourceKey, input.playerEngine)]
            if (current == null) {
                // On a cache miss, the database is queried with wireName, the same engine string
                // used in the composite key.
                current = dao.getLocalStat(input.sourceKey, input.playerEngine.wireName)
            }
            // A seed is used only when no history exists, the attempt is shareable and the
            // provider is not private.
            if (current == null && input.isShareable && !input.providerKey.startsWith("private:")) {
                val seedBaseline = InitialRankingSeed.getBaselineForProvider(input.providerKey)
                if (seedBaseline != null) {
                    current = InitialRankingSeed.toSeededLocalEntity(
                        sourceKey = input.sourceKey,
                        providerKey = input.providerKey,
                        engine = input.playerEngine,
                        baseline = seedBaseline
                    )
                }
            }

            val updated = SourceScoringEngine.updateLocalStat(current, input)
            // The cache is written before the DAO, so if the upsert throws, memory holds the new
            // value while the database keeps the old one.
            localMemoryCache[compositeKey(input.sourceKey, input.playerEngine)] = updated
            dao.upsertLocalStat(updated)
        } catch (t: Throwable) {
            Log.w(TAG, "Erro ao salvar telemetria local: ${t.message}")
        }
    }
}
