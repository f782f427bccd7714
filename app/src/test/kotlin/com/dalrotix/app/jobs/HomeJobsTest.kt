package com.dalrotix.app.jobs

import com.dalrotix.app.data.local.AppDatabase
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.testing.StartApp
import com.dalrotix.app.testing.Stubs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Home's jobs: the showcase (J8), a platform page (J9), "see all" (J10), user add-on rows (J12) and continue watching (J21). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = StartApp.TV)
class HomeJobsTest {
    @get:Rule
    val app = StartApp()

    private val history get() = AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).historyDao()
    private val playlists get() = AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).playlistDao()

    @Before
    fun data() {
        // The database outlives a test; each starts with no lists.
        runBlocking { playlists.getAllPlaylists().forEach { playlists.deletePlaylistById(it.id) } }
        Stubs.write(
            "catalog.json",
            """{"genres": {"movie": [{"id": 28, "name": "Ação"}], "tv": [{"id": 18, "name": "Drama"}]},
               "titles": [{"title": "Rio Vermelho", "tmdb": 101, "imdb": "tt0000101", "genres": [28], "providers": [8]},
                          {"title": "Noite Clara", "tmdb": 103, "imdb": "tt0000103", "genres": [28], "providers": [8], "overview": "Uma noite."},
                          {"title": "Mar Aberto", "tmdb": 102, "type": "series", "imdb": "tt0000102", "genres": [18], "providers": [8]}]}""",
        )
        Stubs.write(
            "addons.json",
            """[{"url": "https://addon-home.example", "manifest": {"name": "Meu Add-on", "catalogs": [{"type": "movie", "id": "top", "name": "Top"}]}}]""",
        )
        app.start()
        app.signUpTrial()
    }

    /**
     * Walks down Home with the remote (at least [keys] presses, until [until] shows, each key given by [press])
     * and collects every text shown on the way, the focused element's as "[foco] ...".
     */
    private fun walkDown(keys: Int, until: String? = null, press: (String) -> Unit = app::key): Set<String> = buildSet {
        addAll(app.screenText())
        var pressed = 0
        while (pressed < keys || (until != null && until !in this && pressed < 12)) { press("DPAD_DOWN"); addAll(app.screenText()); pressed++ }
    }

    /**
     * J8 as README's steps run on ./start (native graphics, its time between keys): focus goes down banner, brand strip
     * and shelves, and along a shelf: right to its second card, left back, right again, and OK opens that card.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun homeShowcaseShowsBannersBrandStripAndShelves() {
        val seen = walkDown(3, press = app::startStep).toMutableSet()
        assertTrue(app.screenText().last().startsWith("[foco] Noite Clara"))
        app.startStep("DPAD_RIGHT")
        assertTrue(app.screenText().last().startsWith("[foco] Rio Vermelho"))
        app.startStep("DPAD_LEFT")
        assertTrue(app.screenText().last().startsWith("[foco] Noite Clara"))
        app.startStep("DPAD_RIGHT")
        app.startStep("DPAD_CENTER")
        assertTrue(app.shows("Favoritar") && app.sees("Rio Vermelho") && !app.sees("Noite Clara"))
        app.startStep("BACK")
        seen += walkDown(2, until = "Filmes · Tendências", press = app::startStep)
        val focused = seen.filter { it.startsWith("[foco]") }
        // The banner, a brand's logo card (no text of its own), then the shelves' cards.
        assertTrue("[foco] " in focused)
        listOf("[foco] Destaque em Alta", "[foco] Mar Aberto")
            .forEach { start -> assertTrue(start, focused.any { it.startsWith(start) }) }
        listOf("Catálogos por Streaming", "Netflix", "Filmes Netflix", "Séries Netflix", "Filmes · Tendências")
            .forEach { assertTrue(it, it in seen) }
    }

    @Test
    fun platformRowOpensItsBrandPage() {
        walkDown(3)
        app.click("Ver todos")
        assertTrue(app.shows("Netflix  ·  Streaming"))
        assertTrue(app.shows("Tudo") && app.shows("Rio Vermelho"))
    }

    @Test
    fun seeAllOpensTheShelfPage() {
        var keys = 0
        while (!app.sees("Filmes · Tendências") && keys++ < 12) app.key("DPAD_DOWN")
        app.click("Ver todos")
        assertEquals(listOf("Filmes · Tendências", "Rio Vermelho", "Noite Clara"), app.screenText().filterNot { it.startsWith("[foco]") })
    }

    @Test
    fun continueWatchingCardIsRemovedFromHome() {
        runBlocking {
            history.insertHistory(HistoryItem(contentId = "tmdb_101", title = "Rio Vermelho", type = ContentType.MOVIE, streamUrl = "https://cdn.example/rio.mp4", playbackPosition = 600_000, duration = 5_400_000))
        }
        app.start()
        app.key("DPAD_DOWN")
        assertTrue(app.shows("Continue Assistindo"))
        app.key("MENU")
        app.click("Remover")
        assertTrue(app.gone("Continue Assistindo"))
        assertTrue(runBlocking { history.getAllHistory() }.isEmpty())
    }

    @Test
    fun anAddedAddonShowsItsRowOnHomeUntilHidden() {
        app.click("Extensões")
        app.click("Adicionar Lista +")
        app.click("ADD-ON JSON")
        app.click("Link do Addon/WebVOD JSON")
        app.type("stremio://addon-home.example/manifest.json")
        app.click("Salvar")
        app.waitFor("Abrir add-on")
        app.click("Início")
        // A click leaves D-pad mode, where the hero fills the screen: the first key brings the remote's layout and its rows.
        app.key("DPAD_DOWN")
        app.waitFor("Stremio Add-on")
        // Down to the add-on row's cover card, which opens the add-on's page.
        var keys = 0
        while ("Explorar" !in app.screenText().last() && keys++ < 6) app.key("DPAD_DOWN")
        app.key("DPAD_CENTER")
        app.waitFor("2 títulos")
        app.key("BACK")
        app.click("Extensões")
        app.click("Ocultar da Home")
        app.click("Início")
        assertTrue(walkDown(4).none { "Stremio Add-on" in it })
    }
}
