/*
 * Checks that the live-TV list merges three kinds of source: an addon's TV catalog, channel lists
 * fetched as plain files, and a JSON list of disabled hosts. The first test seeds every source
 * with Stubs.write and stores the addon URL in preferences. It then reads the merged list from
 * fetchAllLiveTvAndSports and follows channels through getRichMeta and resolvePlayableStreamUrl.
 * The second test pages a 30-entry addon catalog with a page size of 20.
 */
package com.dalrotix.app.data.api

import android.content.Context
import com.dalrotix.app.testing.Stubs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LiveChannelsTest {
    private val addon = "https://tv-addon.example/cfg"

    @Test
    fun liveChannelsFromAddonTvCatalogsAndTheListsWithTheBlacklistApplied() = runBlocking {
        val context: Context = RuntimeEnvironment.getApplication()
        // Stored first so the fetch takes this addon as the configured one.
        context.getSharedPreferences("DalroTix", Context.MODE_PRIVATE).edit().putString("stremio_addon_url", addon).commit()
        Stubs.write(
            "catalog.json",
            """{"genres": {"tv": [{"id": 1, "name": "Esportes"}, {"id": 2, "name": "Notícias"}]}, "titles": [
                 {"id": "br.espn", "type": "tv", "title": "ESPN", "genres": [1]},
                 {"id": "br.globo", "type": "tv", "title": "Globo", "genres": [2]},
                 {"imdb": "tt0133093", "title": "Matrix"}]}"""
        )
        Stubs.write(
            "addons.json",
            """[{"url": "$addon", "manifest": {"name": "TV Addon", "types": ["tv"], "catalogs": [{"type": "tv", "id": "tv_br", "name": "Canais BR"}]},
                 "streams": {"br.globo": [{"name": "Sinal 1", "title": "FHD", "url": "https://cdn.example/globo.m3u8",
                                           "behaviorHints": {"proxyHeaders": {"request": {"Referer": "https://tv-addon.example/"}}}}]}}]"""
        )
        // A pipe-separated row named like an addon channel; the expected ids show it adds no
        // channel of its own.
        Stubs.write("files/tv-channels.example/catalogo.txt", "# nome|grupo|logo|url|referer\nGlobo HD|TV Aberta||https://cdn2.example/globo.m3u8\n")
        // The second entry sits on a disabled host; the first has a protocol-relative logo and an
        // #EXTVLCOPT referrer.
        Stubs.write(
            "files/tv-channels.example/canais.txt",
            "#EXTM3U\n#EXTINF:-1 tvg-logo=\"//logos.example/cnn.png\" group-title=\"Jornalismo\",CNN Brasil\n#EXTVLCOPT:http-referrer=https://ref.example/\nhttp://cdn3.example/cnn.m3u8\n" +
                "#EXTINF:-1 group-title=\"Filmes\",Canal Bloqueado\nhttps://live.bloqueado.example/x.m3u8\n"
        )
        // The entry with a KODIPROP license key is left out, and the second shares a name with a
        // canais.txt entry, so both become signals of one channel.
        Stubs.write(
            "files/m3u-lists.example/CanaisBR03.m3u8",
            "#EXTM3U\n#EXTINF:-1 group-title=\"Esportes\",Canal DRM\n#KODIPROP:inputstream.adaptive.license_key=kid1:key1\nhttps://cdn4.example/drm.mpd\n" +
                "#EXTINF:-1 group-title=\"Esportes\",CNN Brasil\nhttps://cdn5.example/cnn2.m3u8\n"
        )
        Stubs.write("files/tv-sources.example/fontes-desativadas.json", """{"desativados": ["bloqueado.example"]}""")

        val channels = ReiDosCanaisApiService.fetchAllLiveTvAndSports(context, forceRefresh = true)
        val byId = channels.associateBy { it.id }

        // Addon channels keep their ids; the merged channel gets an id ending in its name as a
        // lowercase hyphenated slug.
        assertEquals(setOf("br.espn", "br.globo", "saimo:channel:cnn-brasil"), byId.keys)
        val globo = byId.getValue("br.globo")
        // Addon channels point at the addon's stream endpoint, the base URL plus
        // /stream/tv/<id>.json, not at media.
        assertEquals("$addon/stream/tv/br.globo.json", globo.streamUrl)
        assertEquals("Notícias", globo.category)
        assertEquals("Esportes", byId.getValue("br.espn").category)

        val cnn = byId.getValue("saimo:channel:cnn-brasil")
        // Both source groups, Jornalismo and Esportes, differ from the result, so the category is
        // mapped rather than copied.
        assertEquals("Notícias", cnn.category)
        // A logo starting with // gains the https scheme.
        assertEquals("https://logos.example/cnn.png", cnn.logoUrl)
        val signals = ReiDosCanaisApiService.getRichMeta(cnn.id)!!.embeds.map { it.embedUrl }
        // The CanaisBR03.m3u8 signal comes before the canais.txt one, and the #EXTVLCOPT referrer
        // is appended after a pipe as Referer=.
        assertEquals(listOf("https://cdn5.example/cnn2.m3u8", "http://cdn3.example/cnn.m3u8|Referer=https://ref.example/"), signals)

        // Resolving fetches the addon's stream and appends its proxyHeaders request Referer in the
        // same pipe form.
        assertEquals(
            "https://cdn.example/globo.m3u8|Referer=https://tv-addon.example/",
            resolvePlayableStreamUrl(globo.streamUrl)
        )
        assertTrue(ReiDosCanaisApiService.isLiveTvExcludedAddon("https://torrentio.strem.fun/manifest.json"))
        assertFalse(ReiDosCanaisApiService.isLiveTvExcludedAddon(addon))
    }

    @Test
    fun anAddonPlaylistPagesThroughItsTvCatalogUntilAShortPage() = runBlocking {
        val base = "https://muitos-canais.example"
        // 30 entries at page size 20: a full page of 20, then a short page of 10 that stops the
        // paging.
        val channels = (1..30).joinToString(",") { """{"id": "c$it", "type": "tv", "title": "Canal $it"}""" }
        Stubs.write("catalog.json", """{"titles": [$channels]}""")
        Stubs.write(
            "addons.json",
            """[{"url": "$base", "pageSize": 20, "manifest": {"catalogs": [{"type": "tv", "id": "tv_todos", "name": "Todos", "extra": [{"name": "skip"}]}]}}]"""
        )

        val fetched = ReiDosCanaisApiService.fetchLiveAddonChannels("$base/manifest.json", "pl1", "Muitos Canais")

        assertEquals((1..30).map { "c$it" }, fetched.map { it.id })
        assertTrue(fetched.all { it.playlistId == "pl1" })
        assertTrue(ReiDosCanaisApiService.fetchLiveAddonChannels("https://torrentio.strem.fun", "pl2", null).isEmpty())
    }
}
