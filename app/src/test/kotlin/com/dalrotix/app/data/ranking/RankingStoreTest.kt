/*
 * Checks the local source-ranking store against the ranking database under Robolectric. Outcomes
 * recorded through LocalRankingRepository become per-source, per-engine rows. getHybridScoreSync
 * reads those rows back as a score, an attempt count and a badge. The first test drives the
 * repository directly, including provider seeds and the global stats batch. The second records
 * through PlaybackTelemetryTracker, whose write happens off the test thread, and then checks how
 * SourceRankerAdapter orders streams by those scores.
 */
package com.dalrotix.app.data.ranking

import com.dalrotix.app.util.StreamSource
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RankingStoreTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, not a stored value: every access goes through RankingDatabase.getInstance(app)
     * again.
     */
    private val dao get() = RankingDatabase.getInstance(app).rankingDao()

    /**
     * Fixes the playback numbers (800 ms startup, 600 s watched, no buffering), so only key,
     * outcome, provider and shareable flag vary. The event id is built from key and outcome, so
     * repeating the same pair repeats the id; the repeated failures further down set their own
     * eventId through copy.
     */
    private fun attempt(key: String, outcome: TelemetryOutcome, provider: String = "private:abc", shareable: Boolean = false) =
        AttemptOutcomeInput("ev-$key-$outcome", key, provider, PlayerEngineType.LIBVLC, shareable, outcome,
            startupMs = 800, effectiveWatchSec = 600, bufferingCount = 0, bufferingTotalMs = 0, manualQuickSwitch = false)

    @Test
    fun attemptOutcomesAreStoredAndScoredBack() = runBlocking {
        LocalRankingRepository.recordAttemptOutcome(app, attempt("src_a", TelemetryOutcome.SUCCESS))
        val first = LocalRankingRepository.getHybridScoreSync("src_a")
        assertEquals(1, first.attemptsTotal)
        assertEquals(58.3, first.score, 0.05) // (1/6) * 100 + 5/6 * 50
        assertEquals(SmartSourceBadge.GOOD, first.badge)

        LocalRankingRepository.recordAttemptOutcome(app, attempt("src_a", TelemetryOutcome.FAIL_INIT))
        // A user abort leaves the stats as they were.
        LocalRankingRepository.recordAttemptOutcome(app, attempt("src_a", TelemetryOutcome.USER_ABORT))
        // Stats are looked up by source key and engine name, and the helper always uses
        // PlayerEngineType.LIBVLC, so the row is "libvlc".
        val stored = dao.getLocalStat("src_a", "libvlc")!!
        // Three calls but two attempts: the SUCCESS and the FAIL_INIT count once each, and the
        // USER_ABORT adds nothing.
        assertEquals(listOf(2, 1, 1), listOf(stored.attemptsTotal, stored.openSuccessTotal, stored.failInitTotal))
        // One failure on top of the single success must pull the score below the 58.3 read
        // earlier.
        assertTrue(LocalRankingRepository.getHybridScoreSync("src_a").score < first.score)

        // A known public provider without stats starts from its seed, and its first attempt adds to it.
        assertEquals(76.5, LocalRankingRepository.getHybridScoreSync("src_b", providerKey = "addon:fenixflix").score, 0.0)
        // The same provider name under a "private:" prefix gets no seed and reads the neutral
        // 50.0.
        assertEquals(50.0, LocalRankingRepository.getHybridScoreSync("src_b", providerKey = "private:fenixflix").score, 0.0)
        LocalRankingRepository.recordAttemptOutcome(app, attempt("src_b", TelemetryOutcome.SUCCESS, "addon:fenixflix", true))
        // One recorded attempt gives attemptsTotal 4, so the seed for this public, shareable
        // provider is stored as three attempts' worth before the new one is added.
        assertEquals(4, dao.getLocalStat("src_b", "libvlc")!!.attemptsTotal)

        // A global cache row is written through the batch call; the DAO then returns exactly that
        // one row with its 9 attempts.
        LocalRankingRepository.saveGlobalStatsBatch(app, listOf(GlobalRankingCacheEntity("src_a", "libvlc", "private:abc", 70.0, 0.5, 9, 1L)))
        assertEquals(listOf(9), dao.getAllGlobalStats().map { it.attemptsTotal })
    }

    @Test
    fun trackedPlaybackIsRecordedAndRanksFailingSourcesLast() = runBlocking {
        val good = StreamSource(id = "1", title = "Filme Dublado", streamUrl = "https://cdn.example/good.m3u8", name = "Addon Um")
        val bad = StreamSource(id = "2", title = "Filme Dublado", streamUrl = "https://cdn.example/bad.m3u8", name = "Addon Dois")
        val unknown = StreamSource(id = "3", title = "Filme Legendado", streamUrl = "https://cdn.example/other.mp4", name = "Addon Tres")
        // The key for bad is taken before any attempt, so the failures below are recorded under
        // the key the ranker will look up for it.
        val badKey = SourceRankerAdapter.fromStreamSource(app, bad).sourceKey

        val tracker = PlaybackTelemetryTracker(app)
        // Passing the precomputed identity makes the tracker record under the same identity the
        // adapter gives good.
        tracker.startAttempt(good.streamUrl, precomputedIdentity = SourceRankerAdapter.fromStreamSource(app, good))
        // The first frame is marked before the attempt finishes, and the stored row must then show
        // one open success.
        tracker.markFirstFrame()
        tracker.finishAttempt(TelemetryOutcome.SUCCESS)
        // The key is read back through getCachedIdentityForUrl for the URL the tracker was given.
        val goodKey = SourceRankerAdapter.getCachedIdentityForUrl(good.streamUrl)!!.sourceKey
        // The tracker stores the outcome in the background.
        var stored = dao.getLocalStat(goodKey, "libvlc")
        // Polls up to 50 times, 100 ms apart, about five seconds in all; if the row never appears,
        // stored stays null and the assertion below fails.
        for (i in 0 until 50) {
            if (stored != null) break
            Thread.sleep(100)
            stored = dao.getLocalStat(goodKey, "libvlc")
        }
        assertEquals(1, stored?.openSuccessTotal)

        // Five failed starts give score 25 at confidence 0.5: the source drops below one never tried.
        repeat(5) { LocalRankingRepository.recordAttemptOutcome(app, attempt(badKey, TelemetryOutcome.FAIL_INIT).copy(eventId = "e$it")) }
        // Input order is bad, unknown, good; the expected order puts good first, the never-tried
        // source in the middle and bad last.
        val ranked = SourceRankerAdapter.rankLegacyStreams(app, listOf(bad, unknown, good))
        assertEquals(listOf("1", "3", "2"), ranked.map { it.id })
        // smartBadge holds the badge's label string, not the enum value.
        assertEquals(SmartSourceBadge.UNSTABLE.label, ranked.last().smartBadge)
    }
}
