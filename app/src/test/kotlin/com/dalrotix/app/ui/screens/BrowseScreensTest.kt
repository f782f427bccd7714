package com.dalrotix.app.ui.screens

import android.app.Application
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.dalrotix.app.data.api.TmdbGenre
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeasonItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.testing.Stubs
import com.dalrotix.app.util.StreamResolver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.dalrotix.app.testing.composeActivityRule

/** The Movies tab's genre rows, series details and the global search, as the user meets them. */
@RunWith(RobolectricTestRunner::class)
class BrowseScreensTest {
    private val compose = createComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @get:Rule
    val rules: RuleChain = composeActivityRule(compose)

    @Test
    fun genreRowsLoadInViewPageAtTheEndAndOpenTheirGrid() {
        // These record the genre ids passed to the load callbacks, one entry per call.
        val ensured = mutableListOf<Int>()
        val more = mutableListOf<Int>()
        val action = (1..3).map { MovieItem(id = "tmdb_m_$it", name = "Filme $it") }
        compose.setContent {
            MoviesScreen(
                movies = emptyList(),
                genres = listOf(TmdbGenre(28, "Ação"), TmdbGenre(35, "Comédia")),
                moviesByGenre = mapOf(28 to action),
                onEnsureGenreLoaded = { id, _ -> ensured += id },
                onLoadMoreGenre = { id, _ -> more += id },
                onPlay = { _, _, _ -> },
                onToggleFavorite = {},
            )
        }
        compose.onNodeWithText("Ação").assertExists()
        // A genre that loaded nothing shows no row.
        compose.onNodeWithText("Comédia").assertDoesNotExist()
        // runOnIdle lets the rows' effects run first. Both genres are asked to load, including
        // Comédia, which shows no row.
        compose.runOnIdle {
            assertTrue(ensured.containsAll(listOf(28, 35)))
            // Three movies fill the row, so its end is in view and the next page is asked for.
            assertEquals(listOf(28), more.distinct())
        }
        // "Ver tudo" opens the genre's full grid, where the row's movies appear again.
        compose.onNodeWithText("Ver tudo").performClick()
        compose.onAllNodesWithText("Filme 2").fetchSemanticsNodes().let { assertTrue(it.isNotEmpty()) }
    }

    /**
     * The screen is 1024 by 1600 dp for this test.
     */
    @Test
    @Config(qualifiers = "w1024dp-h1600dp")
    fun seriesDetailsLabelEpisodesAndSwitchSeasons() {
        val series = SeriesItem(
            id = "s1", name = "Dark", seasons = listOf(
                SeasonItem(1, "Temporada 1", listOf(
                    EpisodeItem(id = "e1", title = "Segredos", seasonNum = 1, episodeNum = 1, streamUrl = "http://iptv.example/e1"),
                    EpisodeItem(id = "e2", title = "Mentiras", seasonNum = 1, episodeNum = 2, streamUrl = "http://iptv.example/e2"),
                )),
                SeasonItem(2, "Temporada 2", listOf(EpisodeItem(id = "e3", title = "Começos", seasonNum = 2, episodeNum = 1))),
            )
        )
        // The first entry matches episode e1 and is marked watched. The second has the unrelated
        // contentId "x" but shares e2's stream URL. Its 754_000 ms position is 12:34 and its
        // 2_400_000 ms duration is 40:00.
        val history = listOf(
            HistoryItem(contentId = "e1", title = "Dark - Segredos", type = ContentType.SERIES, streamUrl = "http://iptv.example/e1", playedAt = 1, isWatched = true),
            HistoryItem(contentId = "x", title = "Dark - Mentiras", type = ContentType.SERIES, streamUrl = "http://iptv.example/e2", playedAt = 2,
                playbackPosition = 754_000, duration = 2_400_000),
        )
        compose.setContent { SeriesDetailView(series = series, history = history, onPlayEpisode = { _, _ -> }, onBack = {}) }

        compose.onNodeWithText("Assistido").assertExists()
        // Matched by stream URL; the newest entry is where the series resumes.
        compose.onNodeWithText("Continuar 12:34").assertExists()
        // "T1 E2" names season 1, episode 2, taken from the newer entry (playedAt 2 against 1).
        compose.onNodeWithText("Continuar T1 E2 • Parou em 12:34 de 40:00").assertExists()

        // Picking season 2 replaces the episode list, so only that season's episodes remain.
        compose.onNodeWithText("Temporada 2").performClick()
        compose.onNodeWithText("1. Começos").assertExists()
        compose.onNodeWithText("1. Segredos").assertDoesNotExist()
    }

    @Test
    @Config(qualifiers = "w1024dp-h1600dp")
    fun searchChipsNarrowResultsAndListLiveChannels() {
        val base = "https://canais.example"
        Stubs.write("catalog.json", """{"titles": [{"id": "globonews", "type": "tv", "title": "Globo News"}]}""")
        Stubs.write("addons.json", """[{"url": "$base", "manifest": {"name": "Canais", "catalogs": [{"type": "tv", "id": "live", "name": "Ao vivo"}]}}]""")
        StreamResolver.saveActiveAddonUrl(app, base)
        val opened = mutableListOf<String>()
        compose.setContent {
            GlobalSearchScreen(
                searchQuery = "Globo", onQueryChanged = {}, isSearching = false,
                movieResults = listOf(MovieItem(id = "m1", name = "Globo de Ouro")),
                seriesResults = listOf(SeriesItem(id = "s1", name = "Globo Repórter")),
                channelResults = emptyList(), favorites = emptyList(),
                onMoviePreview = { opened += it.id }, onSeriesPreview = { opened += it.id }, onChannelPlay = { opened += it.name },
                onMovieClick = {}, onSeriesClick = {}, onToggleFavoriteMovie = {}, onToggleFavoriteSeries = {},
                onBack = {},
            )
        }
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Ao Vivo (1)").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Todos (3)").assertExists()
        // Tapping a channel reports its name, not its id.
        compose.onNodeWithText("Globo News").performClick()

        // The chip comes before the section header of the same name.
        compose.onAllNodesWithText("Filmes (1)")[0].performClick()
        // With the movie chip selected, the series result is no longer shown.
        compose.onNodeWithText("Globo Repórter").assertDoesNotExist()
        compose.onNodeWithText("Globo de Ouro").performClick()
        // The channel is recorded by name and the movie by id "m1", in the order they were tapped.
        compose.runOnIdle { assertEquals(listOf("Globo News", "m1"), opened) }
    }
}
