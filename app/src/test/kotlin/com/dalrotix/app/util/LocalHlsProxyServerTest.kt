/*
 * Runs LocalHlsProxyServer against a JDK HttpServer on a free loopback port that records every
 * request's Referer. It answers .m3u8 paths with a one-segment AES-128 playlist and other paths
 * with 3000 fixed bytes. One test follows the rewritten playlist to its segment; the other checks
 * refusals and which URLs shouldProxyForLibVlc picks.
 */
package com.dalrotix.app.util

import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class LocalHlsProxyServerTest {
    private val referers = mutableListOf<String?>()
    private val segment = ByteArray(3000) { it.toByte() }
    private val origin = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            referers += ex.requestHeaders.getFirst("Referer")
            // The key URI and the segment are relative, so the proxy must resolve them against the
            // playlist URL.
            val body = if (ex.requestURI.path.endsWith(".m3u8")) {
                "#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"key.bin\"\n#EXTINF:4.0,\nseg1.ts\n".toByteArray()
            } else segment
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        start()
    }
    private val base = "http://127.0.0.1:${origin.address.port}/hls"

    @After
    fun stop() = origin.stop(0)

    private fun get(url: String): Pair<Int, ByteArray> {
        val c = URL(url).openConnection() as HttpURLConnection
        // Only 200 answers are read, since inputStream throws for error statuses.
        return c.responseCode to (if (c.responseCode == 200) c.inputStream.readBytes() else ByteArray(0))
    }

    @Test
    fun rewritesThePlaylistAndForwardsSegmentsWithTheReferer() {
        val proxied = LocalHlsProxyServer.buildProxiedUrl("$base/index.m3u8", referer = "https://ref.example/")
        val lines = String(get(proxied).second).lines()

        val segmentLine = lines.single { it.startsWith("http://127.0.0.1") }
        // Segments go through /segment.ts, with the absolute origin URL form-encoded in url.
        assertTrue(segmentLine.contains("/segment.ts?url=" + java.net.URLEncoder.encode("$base/seg1.ts", "UTF-8")))
        assertTrue(lines.any { it.startsWith("#EXT-X-KEY") && it.contains("URI=\"http://127.0.0.1") })
        val (code, bytes) = get(segmentLine)
        assertEquals(200, code)
        assertArrayEquals(segment, bytes)
        // There are two origin hits, playlist then segment, and each carries the referer given to
        // buildProxiedUrl.
        assertEquals(listOf("https://ref.example/", "https://ref.example/"), referers)
    }

    @Test
    fun refusesRequestsWithoutItsTokenOrUrl() {
        val proxied = LocalHlsProxyServer.buildProxiedUrl("$base/index.m3u8")
        // A wrong t token gets 403, and an empty url gets 400.
        assertEquals(403, get(proxied.replace(Regex("&t=[0-9a-f]+"), "&t=0")).first)
        assertEquals(400, get(proxied.replace(Regex("url=[^&]+"), "url=")).first)
        // Neither refused request reaches the origin.
        assertTrue(referers.isEmpty())
        // The .m3u8 is proxied when a referer is given; the .mp4 with the same referer is not.
        assertTrue(LocalHlsProxyServer.shouldProxyForLibVlc("https://cdn.example/live.m3u8", "https://ref.example/"))
        assertTrue(!LocalHlsProxyServer.shouldProxyForLibVlc("https://cdn.example/movie.mp4", "https://ref.example/"))
    }
}
