/*
 * Drives PlayerScreen under Robolectric against HLS playlists written through Stubs. Its callbacks
 * record saves, starts, closes and next-episode requests in plain counters, and also forward
 * progress and history to a real DalroTixViewModel. Each test calls show once with a URL, usually
 * one from serve. Then waitUntil and advance move Compose's paused clock and the main looper
 * together, so playback, save intervals and countdowns make progress. Assertions read the recorded
 * lists, the on-screen text and the Room history table. Because setUp turns auto-advance off,
 * advance is the only thing that moves Compose time.
 */
package com.dalrotix.app.ui.screens

import androidx.activity.ComponentActivity
import com.dalrotix.app.testing.composeActivityRule
import org.junit.rules.RuleChain
import android.os.Looper
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dalrotix.app.data.local.AppDatabase
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.testing.Stubs
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel
import kotlinx.coroutines.runBlocking
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The VOD player on the libVLC stand-in, its progress handed to the real view model as the app shell
 * does: resume, failover, watched at the end, next episode.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerScreenTest {
    // The screen alone, on a plain activity: MainActivity would show the whole app.
    private val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val rules: RuleChain = composeActivityRule(compose)

    /**
     * Every (position, duration) pair handed to onSaveProgress, in call order; tests read the last
     * one as the latest save, so at least one save must have happened first.
     */
    private val saved = mutableListOf<Pair<Long, Long>>()
    private var started = 0
    private var closed = 0
    private var nextEpisodes = 0
    /**
     * Lazy, so it is built on first use inside a callback, after the rule has launched the
     * activity whose application it needs.
     */
    private val viewModel by lazy { DalroTixViewModel(compose.activity.application) }

    /** An HLS playlist of [seconds] in 10 s segments, served at http://vod.example/[path]. */
    private fun serve(path: String, seconds: Int): String {
        // One #EXTINF line per whole 10 s, so 600 seconds gives 60 segments and a 600_000 ms
        // duration; integer division drops any remainder under 10 s. The files/ prefix plus host
        // and path mirrors the URL returned below.
        Stubs.write("files/vod.example/$path", "#EXTM3U\n" + "#EXTINF:10.0,\nseg.ts\n".repeat(seconds / 10) + "#EXT-X-ENDLIST\n")
        return "http://vod.example/$path"
    }

    @Before
    fun setUp() {
        // With auto-advance off, Compose time moves only through advance, which keeps the player's
        // timers in step with the looper clock.
        compose.mainClock.autoAdvance = false
    }

    /**
     * Each fallback is labelled "Reserva n", counting from 1. Progress is always recorded under
     * the primary url, even while a fallback plays.
     */
    private fun show(url: String, type: ContentType = ContentType.MOVIE, initialPosition: Long = 0L, fallbacks: List<String> = emptyList(), hasNext: Boolean = false) {
        compose.setContent {
            PlayerScreen(
                url = url, title = "Duna", type = type, initialPosition = initialPosition,
                fallbackUrls = fallbacks, fallbackLabels = fallbacks.indices.map { "Reserva ${it + 1}" },
                onSaveProgress = { p, d ->
                    saved += p to d
                    viewModel.recordPlaybackProgress(url, "Duna", type, p, d, null, null, "duna")
                },
                onPlaybackStarted = { started++; viewModel.addPlaybackToHistory(url, "Duna", type) },
                hasNextEpisode = hasNext, nextEpisodeTitle = "Dark - E2", onPlayNextEpisode = { nextEpisodes++ },
                onBack = { closed++ }
            )
        }
    }

    /** Moves both clocks (Compose's and the main looper's, which the stand-in plays on). */
    private fun advance(ms: Long) {
        var left = ms
        while (left > 0) {
            // Steps of at most 250 ms, so 600 ms runs as 250, 250 and 100, letting each clock see
            // the other's work between steps.
            val step = minOf(250L, left)
            compose.mainClock.advanceTimeBy(step)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            left -= step
        }
    }

    private fun waitUntil(what: String, condition: () -> Boolean) {
        // A 15 s wall-clock limit; each round sleeps 20 ms for background threads, then moves both
        // clocks 50 ms.
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
            advance(50)
        }
    }

    @Test
    fun resumesFromTheSavedPositionAndSavesProgressWhilePlaying() {
        show(serve("movie/index.m3u8", 600), initialPosition = 120_000L)
        waitUntil("playback") { started == 1 }
        // One save interval after the start must produce a save, otherwise saved.last() throws.
        advance(PROGRESS_SAVE_INTERVAL_MS)
        val (position, duration) = saved.last()
        assertEquals(600_000L, duration)
        // Playing from 120 s for one interval must leave the position between 120 s and 135 s, so
        // playback resumed rather than starting at zero.
        assertTrue("resumed at $position", position in 120_000L..135_000L)
    }

    @Test
    fun failsOverToTheNextSourceKeepingThePositionAndShowsTheErrorWhenAllFail() {
        val good = serve("backup/index.m3u8", 600)
        // The primary and the first fallback are never written, so both fail and only the second
        // fallback, labelled Reserva 2, can play.
        show("http://vod.example/missing.m3u8", initialPosition = 60_000L, fallbacks = listOf("http://vod.example/gone.m3u8", good))
        waitUntil("playback of the second fallback") { started == 1 }
        compose.onNodeWithText("Fonte indisponível. Tentando Reserva 2…").assertExists()
        advance(PROGRESS_SAVE_INTERVAL_MS)
        // The 60 s resume position survives both failovers.
        assertTrue(saved.last().first >= 60_000L)
    }

    @Test
    fun showsTheErrorOnceEverySourceFailed() {
        show("http://vod.example/missing.m3u8", fallbacks = listOf("http://vod.example/gone.m3u8"))
        waitUntil("the error card") { runCatching { compose.onNodeWithText("Não foi possível reproduzir").assertExists() }.isSuccess }
        // No source played, so onPlaybackStarted never ran.
        assertEquals(0, started)
    }

    @Test
    fun theEndSavesTheFullLengthSoTheMovieIsWatchedAndClosed() {
        val url = serve("short/index.m3u8", 600)
        // Starting 5 s before the end of a 600 s playlist, playback soon reaches its end and the
        // screen calls onBack.
        show(url, initialPosition = 595_000L)
        waitUntil("the end") { closed == 1 }
        // The final save reports the position equal to the duration.
        assertEquals(600_000L to 600_000L, saved.last())
        val history = AppDatabase.getDatabase(compose.activity).historyDao()
        // The view model writes history off the test thread, so the row is polled until it is
        // marked watched.
        waitUntil("the history row") { runBlocking { history.getHistoryByStreamUrl(url) }?.isWatched == true }
        assertEquals(600_000L, runBlocking { history.getHistoryByStreamUrl(url) }!!.playbackPosition)
    }

    @Test
    fun nearTheEndOfAnEpisodeTheCountdownStartsTheNextEpisodeOnce() {
        show(serve("dark/e1.m3u8", 600), type = ContentType.SERIES, initialPosition = 580_000L, hasNext = true)
        // Starting 20 s before the end of a series episode that has a next one, the panel shows
        // its 5 s countdown.
        waitUntil("the next-episode panel") { runCatching { compose.onNodeWithText("Reproduzir em 5s").assertExists() }.isSuccess }
        assertEquals(0, nextEpisodes)
        advance(5_000L)
        waitUntil("the next episode") { nextEpisodes == 1 }
        // Progress of the finished episode was handed on first; the end then starts nothing twice.
        assertTrue("saved $saved", saved.last().first > 580_000L)
        // Running well past the end proves there is neither a second next-episode call nor an
        // onBack.
        advance(20_000L)
        assertEquals(1, nextEpisodes)
        assertEquals(0, closed)
    }

    @Test
    fun portugueseAudioIsChosenUntilTheUserPicksATrack() {
        // Two audio renditions in one group, with English listed first, so selecting Português is
        // a choice and not just the first entry.
        val audio = listOf("English", "Português").joinToString("") { "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"$it\",URI=\"$it.m3u8\"\n" }
        Stubs.write("files/vod.example/multi/master.m3u8", "#EXTM3U\n$audio#EXT-X-STREAM-INF:BANDWIDTH=1,AUDIO=\"a\"\nvideo.m3u8\n")
        serve("multi/video.m3u8", 600)
        show("http://vod.example/multi/master.m3u8")
        waitUntil("playback") { started == 1 }
        compose.onNodeWithText("Ajustes").performClick()
        advance(100)
        // Before any user pick, the Portuguese track is the selected one.
        compose.onNodeWithText("Português").assertIsSelected()
        compose.onNodeWithText("English").assertIsNotSelected().performClick()
        advance(100)
        // Reopening the menu syncs the tracks again; the user's choice stays.
        compose.onNodeWithText("Fechar").performClick()
        advance(100)
        compose.onNodeWithText("Ajustes").performClick()
        advance(100)
        compose.onNodeWithText("English").assertIsSelected()
    }
}
