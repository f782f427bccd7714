/*
 * Checks M3UParser on a sample playlist split into live channels, movies and series, with names
 * cleaned of quality and language tags and years kept. parseFromFile also writes an index file
 * beside the input, while parse reads a stream and carries #EXTVLCOPT and #KODIPROP lines onto the
 * next URL. resolvePlaylistUrls maps GitHub page links and repository roots to raw file links.
 */
package com.dalrotix.app.data.parser

import com.dalrotix.app.testing.Stubs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class M3UParserTest {
    /**
     * Two episodes are out of order and one uses the 2x01 form, to exercise sorting and both
     * episode patterns.
     */
    private val playlist = """
        #EXTM3U
        #EXTINF:-1 tvg-id="globo.br" tvg-logo="http://logos.example/globo.png" group-title="Canais Abertos",Globo HD
        http://iptv.example/live/user/pass/1.ts
        #EXTINF:-1 tvg-logo="http://logos.example/matrix.jpg" group-title="Filmes | Ação",Matrix (1999) Dublado
        http://iptv.example/movie/user/pass/10.mp4
        #EXTINF:-1 group-title="Animes",Akira (1988)
        http://iptv.example/movie/user/pass/11.mp4
        #EXTINF:-1 group-title="Séries | Drama",Dark S01E02
        http://iptv.example/series/user/pass/21.mkv
        #EXTINF:-1 group-title="Séries | Drama",Dark S01E01
        http://iptv.example/series/user/pass/20.mkv
        #EXTINF:-1 group-title="Séries | Drama",Dark 2x01
        http://iptv.example/series/user/pass/30.mkv
    """.trimIndent()

    @Test
    fun parsesChannelsMoviesAndSeriesFromAFileAsTheAppDoes() {
        val file = File.createTempFile("list", ".m3u").apply { writeText(playlist) }
        val index = File(file.parentFile, "list.idx")
        val result = M3UParser.parseFromFile(file, "pl1", index)

        val channel = result.channels.single()
        // The trailing HD is dropped from the channel name.
        assertEquals("Globo", channel.name)
        assertEquals("Canais Abertos", channel.category)
        assertEquals("globo.br", channel.tvgId)
        assertEquals("http://logos.example/globo.png", channel.logoUrl)

        // A movie path decides alone, also in a group whose name reads as series ("Animes").
        assertEquals(listOf("Matrix (1999)", "Akira (1988)"), result.movies.map { it.name })
        val movie = result.movies.first()
        // The dubbing word after the year is dropped, and the year is read from the parentheses.
        assertEquals("Matrix (1999)", movie.name)
        assertEquals("1999", movie.year)
        assertEquals("Filmes | Ação", movie.category)
        assertEquals("http://logos.example/matrix.jpg", movie.posterUrl)

        val series = result.series.single()
        assertEquals("Dark", series.name)
        // 2x01 yields season 2 episode 1; within season 1, E01 sorts first, so its URL leads.
        assertEquals(listOf(1, 2), series.seasons.map { it.seasonNum })
        assertEquals(listOf(1, 2), series.seasons[0].episodes.map { it.episodeNum })
        assertEquals("http://iptv.example/series/user/pass/20.mkv", series.seasons[0].episodes[0].streamUrl)
        // Six lines for the six entries parsed.
        assertEquals(6, index.readLines().size)
    }

    @Test
    fun headersAndBadLinesFollowTheDirectiveRules() {
        val result = M3UParser.parse(
            """
            #EXTINF:-1 group-title="Esportes",ESPN
            #EXTVLCOPT:http-user-agent=UA1
            #EXTVLCOPT:http-referrer=http://ref.example/
            http://iptv.example/live/espn.m3u8
            #EXTINF:-1 group-title="Filmes",Lost Title
            not a url
            http://iptv.example/live/other.m3u8
            http://iptv.example/live/espn.m3u8
            #EXTINF:-1,Piped
            http://iptv.example/live/p.ts|Referer=http://x.example/
            #EXTINF:-1,Kodi
            #KODIPROP:http-user-agent=Mozilla/5.0 Kodi
            http://iptv.example/live/k.ts
            """.trimIndent().byteInputStream(), "p"
        )
        // The non-URL line drops the pending #EXTINF, so the next bare URL gets the default name
        // Canal and group Canais, and the repeated first URL is skipped.
        assertEquals(listOf("ESPN", "Canal", "Piped", "Kodi"), result.channels.map { it.name })
        // Header options are joined after a pipe in reading order, separated by &.
        assertEquals("http://iptv.example/live/espn.m3u8|User-Agent=UA1&Referer=http://ref.example/", result.channels[0].streamUrl)
        assertEquals("Canais", result.channels[1].category)
        // Headers already piped onto the URL are kept.
        assertEquals("http://iptv.example/live/p.ts|Referer=http://x.example/", result.channels[2].streamUrl)
        // A KODIPROP user agent becomes the same User-Agent header.
        assertEquals("http://iptv.example/live/k.ts|User-Agent=Mozilla/5.0 Kodi", result.channels[3].streamUrl)
        // No movie comes out, since the Filmes entry was dropped along with its header.
        assertTrue(result.movies.isEmpty())
    }

    @Test
    fun githubLinksBecomeRawLinksAndStreamFormatsAreDetected() {
        assertEquals(
            listOf("https://raw.githubusercontent.com/u/r/main/lists/tv.m3u"),
            M3UParser.resolvePlaylistUrls("https://github.com/u/r/blob/main/lists/tv.m3u")
        )
        // Surrounding spaces are trimmed.
        assertEquals(listOf("http://host.example/a.m3u"), M3UParser.resolvePlaylistUrls(" http://host.example/a.m3u "))
        assertEquals("DASH", M3UParser.detectStreamFormat("http://h/x.mpd"))
        // Piped headers and query strings do not hide the extension.
        assertEquals("MPEG-TS", M3UParser.detectStreamFormat("http://h/live/1.ts|Referer=r"))
        assertEquals("HLS", M3UParser.detectStreamFormat("http://h/x.m3u8?t=1"))
    }

    @Test
    fun aRepositoryRootListsItsThreeSmallestPlaylistsThroughTheGitHubApi() {
        val repo = "files/raw.githubusercontent.com/joao/listas/dev"
        Stubs.write("$repo/canais.m3u", "#EXTM3U\n" + "x".repeat(300))
        Stubs.write("$repo/filmes.m3u8", "#EXTM3U\n" + "x".repeat(100))
        Stubs.write("$repo/extra.txt", "#EXTM3U\n" + "x".repeat(200))
        Stubs.write("$repo/series.m3u", "#EXTM3U\n" + "x".repeat(400))
        Stubs.write("$repo/LEIAME.md", "x")
        val raw = "https://raw.githubusercontent.com/joao/listas/dev"
        // Of the four files starting with #EXTM3U, the three smallest are kept in ascending size
        // (100, 200, then 300 filler bytes), so the 400-byte one is left out, and the .md file is
        // not listed.
        assertEquals(
            listOf("$raw/filmes.m3u8", "$raw/extra.txt", "$raw/canais.m3u"),
            M3UParser.resolvePlaylistUrls("https://github.com/joao/listas/tree/dev")
        )
    }
}
