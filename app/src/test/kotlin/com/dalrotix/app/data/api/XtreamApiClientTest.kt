/*
 * Exercises XtreamApiClient against one panel seeded before each test: login, live categories,
 * live streams and series seasons, then the refusal paths. Playback URLs are built as
 * server/kind/user/password/id.ext.
 */
package com.dalrotix.app.data.api

import com.dalrotix.app.testing.Stubs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class XtreamApiClientTest {
    @Before
    fun panel() {
        Stubs.write(
            "xtream.json",
            """[{"url": "http://painel.example:8080", "username": "ana", "password": "s3nha",
                 "categories": {"live": [{"category_id": "1", "category_name": "Notícias"}, {"category_id": "", "category_name": "Sem id"}]},
                 "live": [{"stream_id": 5, "name": "Jornal 24h", "category_id": "1", "stream_icon": "http://logos.example/j.png", "epg_channel_id": "j24"},
                          {"stream_id": 5, "name": "Jornal 24h (cópia)", "category_id": "1"},
                          {"stream_id": 6, "name": "Outro", "category_id": "9"}],
                 "series": [{"series_id": 7, "name": "Dark", "category_id": "3",
                             "episodes": {"2": [{"id": "72", "episode_num": "1", "title": "Volta"}],
                                          "1": [{"id": "12", "episode_num": "2", "container_extension": "mkv"}, {"id": "11", "episode_num": "1", "info": {"duration_secs": 5430}}]}}]}]"""
        )
    }

    @Test
    fun loginThenCategoriesChannelsAndSeasons() = runBlocking {
        val client = XtreamApiClient("painel.example:8080/", "ana", "s3nha")
        assertTrue(client.testConnection().success)

        val categories = client.getLiveCategories()
        // The category with an empty id is dropped.
        assertEquals(listOf(XtreamCategory("1", "Notícias")), categories)

        val channels = client.getLiveStreams("pl", categories.associate { it.id to it.name })
        // Stream id 5 appears twice and only the first copy is kept.
        assertEquals(listOf("pl_live_5", "pl_live_6"), channels.map { it.id })
        assertEquals("http://painel.example:8080/live/ana/s3nha/5.ts", channels[0].streamUrl)
        assertEquals("Notícias", channels[0].category)
        assertEquals("j24", channels[0].tvgId)
        // Category 9 is absent from the map, so the channel falls back to TV Geral.
        assertEquals("TV Geral", channels[1].category)

        val seasons = client.getSeriesDetails("pl_series_7", "pl_series_7")
        // The episode map lists season 2 first, yet seasons and their episodes come back sorted by
        // number.
        assertEquals(listOf(1, 2), seasons.map { it.seasonNum })
        assertEquals(listOf(1, 2), seasons[0].episodes.map { it.episodeNum })
        // Without container_extension the URL ends in .mp4.
        assertEquals("http://painel.example:8080/series/ana/s3nha/11.mp4", seasons[0].episodes[0].streamUrl)
        // 5430 s is 90.5 min, shown as 91 min, so the half rounds up.
        assertEquals("91 min", seasons[0].episodes[0].duration)
        // An untitled episode is named from its number.
        assertEquals("Episódio 2", seasons[0].episodes[1].title)
    }

    @Test
    fun aWrongPasswordOrADeadServerIsRefused() = runBlocking {
        val wrong = XtreamApiClient("http://painel.example:8080", "ana", "errada")
        val refused = wrong.testConnection()
        assertFalse(refused.success)
        assertTrue(refused.message.startsWith("Conta recusada"))
        // After a refused login, listing calls return empty.
        assertTrue(wrong.getLiveCategories().isEmpty())

        // A server with no panel behind it gets the connection-failure message.
        val dead = XtreamApiClient("http://outro-painel.example", "ana", "s3nha").testConnection()
        assertFalse(dead.success)
        assertTrue(dead.message.startsWith("Não foi possível conectar"))
    }
}
