/*
 * Checks that fetchMetaSeasonsForSeries walks the user's add-on playlists in order and builds a
 * series' meta and seasons from the first add-on that knows it. Here that is the second add-on,
 * because the first lists no titles. The test also checks that seasons and episodes come back
 * sorted even though the data lists them out of order. Episode ids must take the
 * "imdb:season:episode" form, and a thumbnail falls back from the episode still to the series
 * backdrop.
 */
package com.dalrotix.app.data.repository

import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.PlaylistType
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.testing.Stubs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AddonSeriesMetaTest {
    @Test
    fun aSeriesTakesItsSeasonsFromTheFirstAddonThatKnowsIt() = runBlocking {
        Stubs.write(
            "catalog.json",
            """{"titles": [{"imdb": "tt0944947", "type": "series", "title": "Game of Thrones", "backdrop": "/got.jpg", "seasons": [
                 {"number": 2, "episodes": [{"number": 1, "name": "O Norte Lembra"}]},
                 {"number": 1, "episodes": [{"number": 2, "name": "A Estrada do Rei"}, {"number": 1, "name": "O Inverno Está Chegando", "still": "/e1.jpg"}]}]}]}"""
        )
        Stubs.write(
            "addons.json",
            """[{"url": "https://vazio.example", "titles": []}, {"url": "https://series.example/cfg", "manifest": {"name": "Séries"}}]"""
        )
        val playlists = listOf(
            Playlist("a", "Vazio", PlaylistType.ADDON_JSON, "https://vazio.example/manifest.json"),
            Playlist("b", "Séries", PlaylistType.ADDON_JSON, "https://series.example/cfg/manifest.json"),
        )

        // The SeriesItem is found by its IMDb id; its name "GoT" is not what comes back, because
        // meta takes the catalog title.
        val (meta, seasons) = UserAddonCatalogRepository.fetchMetaSeasonsForSeries(playlists, SeriesItem(id = "tt0944947", name = "GoT"))

        assertEquals("Game of Thrones", meta!!.name)
        assertEquals(listOf(1, 2), seasons.map { it.seasonNum })
        val first = seasons[0].episodes
        assertEquals(listOf("tt0944947:1:1", "tt0944947:1:2"), first.map { it.id })
        assertEquals("O Inverno Está Chegando", first[0].title)
        // A still is given at TMDb's w500 size; the second episode has no still and takes the
        // series backdrop at w1280.
        assertEquals("https://image.tmdb.org/t/p/w500/e1.jpg", first[0].thumbnail)
        assertEquals("https://image.tmdb.org/t/p/w1280/got.jpg", first[1].thumbnail)
        // An episode's streamUrl is the custom id built from type "series" and the episode id, not
        // a playable link.
        assertEquals(UserAddonCatalogRepository.buildCustomEpisodeId("series", "tt0944947:1:1"), first[0].streamUrl)
        // The origin is found for a season 2 episode as well, and comes back as the add-on's base
        // without "/manifest.json" paired with the manifest's name.
        assertEquals("https://series.example/cfg" to "Séries", UserAddonCatalogRepository.getOriginAddon("tt0944947:2:1", "series"))
    }
}
