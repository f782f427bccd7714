/*
 * Checks that DetailsViewModel orders a movie's sources from two add-ons by the attempt outcomes
 * recorded in LocalRankingRepository. sources builds a fresh view model, keeps its stream state
 * collected, loads streams for one id, and polls until loading ends with both sources visible.
 * record writes outcomes under the source and provider keys that SourceRankerAdapter derives from
 * an item. The order is asserted after one failure against one success, then again after four more
 * of each, reversed.
 */
package com.dalrotix.app.ui.viewmodel

import android.os.Looper
import androidx.lifecycle.viewModelScope
import com.dalrotix.app.data.local.AppDatabase
import com.dalrotix.app.data.model.MediaStreamItem
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.PlaylistType
import com.dalrotix.app.data.ranking.AttemptOutcomeInput
import com.dalrotix.app.data.ranking.LocalRankingRepository
import com.dalrotix.app.data.ranking.PlayerEngineType
import com.dalrotix.app.data.ranking.SourceRankerAdapter
import com.dalrotix.app.data.ranking.TelemetryOutcome
import com.dalrotix.app.testing.Stubs
import java.time.Duration
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The details screen's source list is ranked by the outcomes of earlier attempts (J35). */
@RunWith(RobolectricTestRunner::class)
class DetailsViewModelTest {
    private val app = RuntimeEnvironment.getApplication()

    /** One movie's sources in the details screen's order, once every provider has answered. */
    private fun sources(): List<MediaStreamItem> {
        val vm = DetailsViewModel()
        // Keeps a collector on streamsUiState for the view model's lifetime, so its value stays
        // current while it is polled.
        vm.viewModelScope.launch { vm.streamsUiState.collect {} }
        vm.loadStreamsForMedia(app, "tt0000303", 303, "Mar Azul")
        val end = System.currentTimeMillis() + 30_000
        // The loop ends only when loading is done and both providers' streams are visible, and it
        // fails after 30 s.
        do {
            check(System.currentTimeMillis() < end) { "timed out at ${vm.streamsUiState.value}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
            val state = vm.streamsUiState.value
        } while (state.isLoading || state.visibleStreams.size < 2)
        return vm.streamsUiState.value.visibleStreams
    }

    private fun record(item: MediaStreamItem, outcome: TelemetryOutcome, times: Int) = runBlocking {
        val identity = SourceRankerAdapter.fromMediaStreamItem(app, item)
        repeat(times) {
            // Each attempt id joins the key, outcome, index and nanoTime, so repeated calls record
            // separate attempts rather than reusing one id.
            LocalRankingRepository.recordAttemptOutcome(app, AttemptOutcomeInput("${identity.sourceKey}-$outcome-$it-${System.nanoTime()}",
                identity.sourceKey, identity.providerKey, PlayerEngineType.LIBVLC, false, outcome, 800, 600, 0, 0, false))
        }
    }

    @Test
    fun aSourceWhoseAttemptsFailedComesAfterOneWhoseAttemptsSucceeded() {
        Stubs.write(
            "addons.json",
            """[{"url": "https://fonte-a.example", "manifest": {"name": "Fonte A"}, "streams": {"tt0000303": [{"name": "A", "title": "Mar 1080p", "url": "http://vod.example/mar/a.mp4"}]}},
               {"url": "https://fonte-b.example", "manifest": {"name": "Fonte B"}, "streams": {"tt0000303": [{"name": "B", "title": "Mar 720p", "url": "http://vod.example/mar/b.mp4"}]}}]""",
        )
        runBlocking {
            // Each add-on is stored as an ADDON_JSON playlist, so the details load asks both for
            // streams.
            AppDatabase.getDatabase(app).playlistDao().insertPlaylist(Playlist("ra", "Fonte A", PlaylistType.ADDON_JSON, "https://fonte-a.example/manifest.json"))
            AppDatabase.getDatabase(app).playlistDao().insertPlaylist(Playlist("rb", "Fonte B", PlaylistType.ADDON_JSON, "https://fonte-b.example/manifest.json"))
        }
        // Sorting by provider name gives Fonte A then Fonte B, whatever the ranked order.
        val (a, b) = sources().sortedBy { it.providerName }

        // A failed to start, B played: B leads although A has the better quality.
        record(a, TelemetryOutcome.FAIL_INIT, 1)
        record(b, TelemetryOutcome.SUCCESS, 1)
        assertEquals(listOf("Fonte B", "Fonte A"), sources().map { it.providerName })

        // Now A plays and B fails, time after time: A leads.
        record(a, TelemetryOutcome.SUCCESS, 4)
        // After these, A totals 4 successes and 1 failure and B totals 1 success and 4 failures,
        // which outweighs the first round.
        record(b, TelemetryOutcome.FAIL_INIT, 4)
        assertEquals(listOf("Fonte A", "Fonte B"), sources().map { it.providerName })
    }
}
