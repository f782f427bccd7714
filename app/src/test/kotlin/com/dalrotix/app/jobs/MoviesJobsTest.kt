package com.dalrotix.app.jobs

import androidx.test.core.app.ApplicationProvider
import android.app.Application
import com.dalrotix.app.data.local.AppDatabase
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.PlaylistType
import com.dalrotix.app.testing.StartApp
import com.dalrotix.app.testing.Stubs
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Movies, series, search, details with their sources, the player and favourites, from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = StartApp.TV)
class MoviesJobsTest {
    @get:Rule
    val app = StartApp()

    private val db get() = AppDatabase.getDatabase(ApplicationProvider.getApplicationContext<Application>())

    @Before
    fun data() {
        Stubs.write(
            "catalog.json",
            """{"genres": {"movie": [{"id": 28, "name": "Ação"}], "tv": [{"id": 18, "name": "Drama"}]},
               "titles": [
                 {"title": "Rio Vermelho", "tmdb": 101, "imdb": "tt0000101", "genres": [28], "overview": "Um rio que corre.",
                  "date": "2020-05-01", "poster": "/rio.jpg", "backdrop": "/rio-b.jpg", "popularity": 50},
                 {"title": "Noite Clara", "tmdb": 103, "imdb": "tt0000103", "genres": [28], "overview": "Uma noite clara.", "date": "2018-02-01"},
                 {"title": "Cidade Sombria", "type": "series", "tmdb": 201, "imdb": "tt0000201", "genres": [18], "overview": "Uma cidade.",
                  "date": "2019-01-01", "poster": "/cidade.jpg",
                  "seasons": [{"number": 1, "name": "Temporada 1", "episodes": [{"number": 1, "name": "Segredos"}, {"number": 2, "name": "Mentiras"}]},
                              {"number": 2, "name": "Temporada 2", "episodes": [{"number": 1, "name": "Começos"}]}]}
               ]}""",
        )
        // Source A needs a Referer, which only the local HLS proxy sends for libVLC.
        Stubs.write(
            "addons.json",
            """[{"url": "https://fonte-a.example", "manifest": {"name": "Fonte A"}, "streams": {"101": [{"name": "A", "title": "Rio 1080p",
                  "url": "http://vod.example/rio/a.m3u8", "behaviorHints": {"proxyHeaders": {"request": {"Referer": "https://fonte-a.example/"}}}}]}},
               {"url": "https://fonte-b.example", "manifest": {"name": "Fonte B"}, "streams": {"101": [{"name": "B", "title": "Rio 720p", "url": "http://vod.example/rio/b.m3u8"}]}}]""",
        )
        Stubs.write("files/vod.example/rio/a.m3u8", "#EXTM3U\n" + "#EXTINF:10.0,\nseg.ts\n".repeat(60) + "#EXT-X-ENDLIST\n")
        // Room outlives the app between tests here: each test starts from empty tables.
        thread { db.clearAllTables() }.join()
        runBlocking {
            db.playlistDao().insertPlaylist(Playlist("pa", "Fonte A", PlaylistType.ADDON_JSON, "https://fonte-a.example/manifest.json"))
            db.playlistDao().insertPlaylist(Playlist("pb", "Fonte B", PlaylistType.ADDON_JSON, "https://fonte-b.example/manifest.json"))
        }
    }

    /** Signs up for the trial and opens the Movies tab, with the first genre row's first card focused (each key given by [press]). */
    private fun moviesTab(press: (String) -> Unit = app::key) {
        app.start()
        app.signUpTrial()
        app.click("Filmes")
        press("DPAD_DOWN")
        press("DPAD_DOWN")
    }

    /** Opens Rio Vermelho's details from the Movies tab and waits for its sources. */
    private fun details() {
        moviesTab()
        app.key("DPAD_CENTER")
        app.waitFor("Tudo (2)", 30_000)
    }

    /** J13 as README's steps run on ./start: native graphics, its time between keys. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun j13MoviesTabShowsGenreRowsFromTmdb() {
        moviesTab(app::startStep)
        // The first genre row with its first card focused; right to the second card, left back, right and OK opens it.
        assertTrue(app.shows("Ver tudo"))
        assertTrue(app.shows("[foco] Rio Vermelho"))
        app.startStep("DPAD_RIGHT")
        assertTrue(app.screenText().last().startsWith("[foco] Noite Clara"))
        app.startStep("DPAD_LEFT")
        assertTrue(app.screenText().last().startsWith("[foco] Rio Vermelho"))
        app.startStep("DPAD_RIGHT")
        app.startStep("DPAD_CENTER")
        assertTrue(app.shows("Uma noite clara."))
    }

    @Test
    fun j16MovieDetailsShowTheTmdbMetadata() {
        moviesTab()
        app.key("DPAD_CENTER")
        app.waitFor("Um rio que corre.")
        assertTrue(app.shows("2020 • Ação"))
        assertTrue(app.shows("Assistir"))
    }

    @Test
    fun j17SourcesOfTwoAddonsListedByProviderTab() {
        details()
        assertTrue(app.shows("Fonte A • 1080p"))
        app.click("Fonte B (1)")
        assertTrue(app.gone("Fonte A • 1080p"))
        assertTrue(app.shows("Fonte B • 720p"))
    }

    @Test
    fun j18ASourcePlaysInThePlayerThroughTheRefererProxy() {
        details()
        app.click("Fonte A • 1080p")
        app.pass(12)
        assertTrue(app.gone("Não foi possível reproduzir"))
        // Playing, with the length of the playlist read through the proxy.
        assertTrue(app.shows("Pausar"))
        assertTrue(app.shows("10:00"))
    }

    @Test
    fun j19PlaybackIsSavedToHistoryAndContinueWatching() {
        details()
        app.click("Fonte A • 1080p")
        app.pass(30)
        app.key("BACK")
        val row = runBlocking { db.historyDao().getAllHistory() }.firstOrNull { it.title.contains("Rio Vermelho") }
        assertTrue("position ${row?.playbackPosition}", (row?.playbackPosition ?: 0) >= 5_000)
        assertEquals(600_000L, row!!.duration)
        assertTrue(app.shows("Parou em 0:30 de 10:00"))
    }

    @Test
    fun j22AFavouriteMovieIsStoredAndItsButtonTurns() {
        moviesTab()
        app.key("DPAD_CENTER")
        app.click("Favoritar")
        assertTrue(runBlocking { db.favoriteDao().getAllFavorites() }.any { it.title == "Rio Vermelho" })
        assertTrue(app.shows("Remover dos favoritos"))
    }

    /** A row's own page, as the details open over it: Home and the Movies tab show a hero with its own "Assistir". */
    @Test
    fun j36AssistirPlaysTheStreamOfTheListThatHoldsTheMovie() {
        Stubs.write("files/iptv.example/movie/rio.m3u8", "#EXTM3U\n" + "#EXTINF:10.0,\nseg.ts\n".repeat(30) + "#EXT-X-ENDLIST\n")
        runBlocking { db.playlistDao().insertPlaylist(Playlist("pl", "Minha Lista", PlaylistType.M3U, "http://iptv.example/lista.m3u")) }
        // No list holds Rio Vermelho yet: the lookup in the background ends in a toast.
        moviesTab()
        app.click("Ver tudo")
        app.click("Rio Vermelho")
        app.click("Assistir")
        val end = System.currentTimeMillis() + 20_000
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) app.settle(quietMs = 100)
        assertEquals("Conteúdo não disponível no seu servidor IPTV", ShadowToast.getTextOfLatestToast())

        // Now the list holds it; the list's content loads 650 ms after the start.
        runBlocking { db.movieDao().insertMovies(listOf(MovieItem("m1", "pl", "Rio Vermelho", "http://iptv.example/movie/rio.m3u8", year = "2020"))) }
        app.start()
        app.pass(1)
        app.click("Filmes")
        app.key("DPAD_DOWN")
        app.key("DPAD_DOWN")
        app.click("Ver tudo")
        app.click("Rio Vermelho")
        app.click("Assistir")
        // The list's stream, 5 minutes long, plays.
        assertTrue(app.shows("Pausar"))
        assertTrue(app.shows("05:00"))
    }

    @Test
    fun j15SearchFromTheTopBarFindsATmdbTitleAndOpensIt() {
        app.start()
        app.signUpTrial()
        // The remote takes over (D-pad mode, whatever an earlier test left), so the TV top bar shows its search.
        app.key("DPAD_DOWN")
        app.click("Buscar")
        app.type("Rio")
        // The search waits out its 350 ms debounce on the main looper's clock.
        app.pass(1)
        assertTrue(app.shows("Filmes (1)"))
        app.click("Rio Vermelho")
        // Its details (Home's hero, under them, shows the same overview).
        assertTrue(app.shows("Fontes disponíveis"))
    }

    @Test
    fun j14SeriesDetailsListSeasonsAndEpisodes() {
        app.start()
        app.signUpTrial()
        app.key("DPAD_DOWN")
        app.click("Séries")
        // The remote's focus enters the tab (its first series), and OK opens it.
        app.key("DPAD_CENTER")
        app.waitFor("Segredos", 30_000)
        app.click("Temporada 2")
        assertTrue(app.shows("Começos"))
        assertTrue(app.gone("Segredos"))
    }
}
