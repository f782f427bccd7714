package com.dalrotix.app.jobs

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.dalrotix.app.data.local.AppDatabase
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.PlaylistType
import com.dalrotix.app.data.model.SeasonItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.ranking.LocalSourceStatEntity
import com.dalrotix.app.data.ranking.RankingDatabase
import com.dalrotix.app.testing.StartApp
import com.dalrotix.app.testing.Stubs
import com.dalrotix.app.ui.screens.SupabaseAuthManager
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The player's next episode and its playback telemetry, from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = StartApp.TV)
class PlayerJobsTest {
    @get:Rule
    val app = StartApp()

    private val db get() = AppDatabase.getDatabase(ApplicationProvider.getApplicationContext<Application>())

    @Before
    fun data() {
        Stubs.write("catalog.json", """{"titles": []}""")
        // A list's series with two episodes, of 40 s and 20 s.
        for ((n, segments) in listOf(1 to 4, 2 to 2)) {
            Stubs.write("files/vod.example/cidade/$n.m3u8", "#EXTM3U\n" + "#EXTINF:10.0,\nseg.ts\n".repeat(segments) + "#EXT-X-ENDLIST\n")
        }
        val episodes = listOf("Segredos", "Mentiras").mapIndexed { i, name ->
            EpisodeItem("cs-${i + 1}", "cs", name, 1, i + 1, "http://vod.example/cidade/${i + 1}.m3u8")
        }
        thread { db.clearAllTables() }.join()
        runBlocking {
            db.playlistDao().insertPlaylist(Playlist("pl", "Minha Lista", PlaylistType.M3U, "http://iptv.example/lista.m3u"))
            db.seriesDao().insertSeries(listOf(SeriesItem("cs", "pl", "Cidade Sombria", genre = "Suspense", seasons = listOf(SeasonItem(1, "Temporada 1", episodes)))))
        }
    }

    /** Opens the list's series from the Series tab and plays its first episode until its length shows. */
    private fun playFirstEpisode() {
        openFirstEpisode()
        app.click("Reproduzir")
        app.waitFor("00:40")
    }

    /** Signs a new user up and opens the list series' first episode from the Series tab. */
    private fun openFirstEpisode() {
        app.start()
        app.signUpTrial()
        // The active list's content loads 650 ms after the start.
        app.pass(1)
        app.click("Séries")
        app.click("Cidade Sombria")
        app.click("1. Segredos")
    }

    /** Test-only: starts or stops a stream of [user] on another [device], as that device's app would; the HTTP status. */
    private fun stream(action: String, user: String, device: String): Int {
        val c = URL("https://media-service.example/api/streams/$action").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write("""{"user_id":"$user","device_id":"$device"}""".toByteArray()) }
        return c.responseCode
    }

    @Test
    fun j20TheNextEpisodeIsOfferedNearTheEndAndPlaysAfterTheCountdown() {
        playFirstEpisode()
        // 30 s before the end the panel shows and counts down while playing.
        app.pass(12, compose = true)
        assertTrue(app.shows("Próximo Episódio"))
        assertTrue(app.shows("Reproduzir em "))
        app.pass(6, compose = true)
        // The second episode, 20 s long and the last one, plays with no panel.
        app.waitFor("00:20")
        assertTrue(app.shows("Cidade Sombria - Mentiras"))
        assertTrue(app.gone("Próximo Episódio"))
    }

    @Test
    fun j7PlayingIsRefusedPastTwoScreensUntilOneStopsAndLeavingFreesItsScreen() {
        openFirstEpisode()
        // The user already watches on two other devices.
        val user = SupabaseAuthManager.currentUser!!.id
        for (device in listOf("tv-a", "tv-b")) assertEquals(200, stream("start", user, device))
        app.click("Reproduzir")
        assertTrue(app.shows("Limite de 2 telas simultâneas atingido"))
        assertEquals(200, stream("stop", user, "tv-a"))
        app.click("Tentar novamente")
        app.waitFor("00:40")
        // The player holds a screen until it is left; the stop is sent in the background.
        assertEquals(403, stream("start", user, "tv-c"))
        app.key("BACK")
        var status = 0
        for (i in 0 until 100) {
            status = stream("start", user, "tv-c")
            if (status == 200) break
            Thread.sleep(100)
        }
        assertEquals(200, status)
    }

    @Test
    fun j35APlayedSourceIsRecordedInTheRankingDatabase() {
        val since = System.currentTimeMillis()
        playFirstEpisode()
        app.pass(3)
        app.key("BACK")
        // The tracker stores the outcome in the background.
        val dao = RankingDatabase.getInstance(ApplicationProvider.getApplicationContext()).rankingDao()
        var row: LocalSourceStatEntity? = null
        for (i in 0 until 100) {
            row = runBlocking { dao.getAllLocalStats() }.firstOrNull { it.lastAttemptAtMs >= since }
            if (row != null) break
            Thread.sleep(100)
        }
        assertTrue("$row", row!!.openSuccessTotal >= 1 && row.failInitTotal == 0)
    }
}
