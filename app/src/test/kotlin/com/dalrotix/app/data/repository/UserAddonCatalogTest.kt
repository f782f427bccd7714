/*
 * Checks how a user's add-on playlist becomes catalogs, pages and streams, and how the app's
 * custom Stremio ids are built and parsed. The first test reads an add-on with a page size of 2
 * whose manifest declares a tv catalog and a movie catalog. The second needs no data and exercises
 * the id helpers alone.
 */
package com.dalrotix.app.data.repository

import com.dalrotix.app.data.api.StremioApiClient
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.PlaylistType
import com.dalrotix.app.testing.Stubs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserAddonCatalogTest {
    /**
     * The add-on's base without "/manifest.json"; the playlist appends it, and the page and stream
     * calls take the base as it is.
     */
    private val base = "https://meu-addon.example/cfg"

    @Test
    fun userAddonCatalogPagesAndStreams() = runBlocking {
        Stubs.write(
            "catalog.json",
            """{"titles": [{"imdb": "tt0133093", "title": "Matrix", "date": "1999-03-31"}, {"imdb": "tt0234215", "title": "Matrix Reloaded"},
               {"imdb": "tt0242653", "title": "Matrix Revolutions"}, {"id": "canal1", "type": "tv", "title": "Canal"}]}"""
        )
        Stubs.write(
            "addons.json",
            """[{"url": "$base", "pageSize": 2, "manifest": {"name": "Meu Addon", "catalogs": [
                  {"type": "tv", "id": "canais", "name": "Canais"},
                  {"type": "movie", "id": "top", "name": "Top", "extra": [{"name": "skip"}]}]},
                "streams": {"tt0133093": [{"name": "Meu Addon", "title": "Matrix 1080p", "url": "https://cdn.example/m.mp4"},
                                          {"name": "Torrent", "title": "Matrix 4K", "infoHash": "ABC123"}]}}]"""
        )
        val playlist = Playlist("p1", "Minha Lista", PlaylistType.ADDON_JSON, "$base/manifest.json")

        // One playlist yields one bundle; single() fails if discovery returns any other count.
        val bundle = UserAddonCatalogRepository.discoverUserAddonCatalogs(listOf(playlist), forceRefresh = true).single()
        // Only the movie catalog "top" is kept; the tv catalog "canais" is left out.
        assertEquals(listOf("top"), bundle.catalogs.map { it.id })
        // The first page holds pageSize 2 items, in catalog order.
        assertEquals(listOf("tt0133093", "tt0234215"), bundle.initialItems.map { it.id })

        // skip=2 starts at the third movie, and with three movie titles only the third is left;
        // the tv entry "canal1" is not among them.
        val nextPage = UserAddonCatalogRepository.fetchCatalogPage(base, "movie", "top", skip = 2)
        assertEquals(listOf("tt0242653"), nextPage.map { it.id })
        // The origin is known after the page load; its name reads "Add-on", not the manifest's
        // "Meu Addon".
        assertEquals(base to "Add-on", UserAddonCatalogRepository.getOriginAddon("tt0242653", "movie"))

        val streams = StremioApiClient.getStreams(base, "movie", "tt0133093")
        // Quality comes from each stream's title: "1080p" and "4K".
        assertEquals(listOf("1080p", "4K"), streams.map { it.quality })
        // A stream with an infoHash and no url becomes a magnet link carrying that hash.
        assertEquals("magnet:?xt=urn:btih:ABC123", streams[1].streamUrl)
        // An id the add-on lists no streams for gives an empty list, not an error.
        assertTrue(StremioApiClient.getStreams(base, "movie", "tt9999999").isEmpty())
    }

    @Test
    fun customIdsCarryTypeAndVideoId() {
        // Episode ids use the "stremio_ep" prefix, with type and raw id after "::"; a raw id with
        // season and episode parts counts as an episode video id.
        val episode = UserAddonCatalogRepository.parseCustomStremioId("stremio_ep::series::tt0944947:2:5")!!
        assertEquals("series", episode.rawType)
        assertEquals("tt0944947:2:5", episode.rawId)
        assertTrue(episode.isEpisodeVideoId)

        // The type is lowercased and the id trimmed, so "Movie" and " tt1 " become movie and tt1.
        val movieId = UserAddonCatalogRepository.buildCustomMediaId("Movie", " tt1 ")
        assertEquals("stremio_custom::movie::tt1", movieId)
        assertEquals(CustomStremioIdRef("movie", "tt1", false), UserAddonCatalogRepository.parseCustomStremioId(movieId))

        // An empty type between the separators, or a bare id with no prefix, parses to null.
        assertNull(UserAddonCatalogRepository.parseCustomStremioId("stremio_custom::::tt1"))
        assertNull(UserAddonCatalogRepository.parseCustomStremioId("tt1"))
    }
}
