/*
 * Runs a loopback-only HTTP server that fetches remote HLS playlists and media for the caller,
 * adding User-Agent, Referer, Origin and Range headers that a player cannot set itself. Callers
 * get a local URL from buildProxiedUrl, which starts the server on first use through ensureStarted
 * and puts the target URL, optional headers and a per-process token into the query string. Each
 * accepted connection runs handleClient on a pooled thread. It checks the token and opens the
 * upstream through openFollowingRedirects, which shares a short-lived redirect cache. It then
 * either streams the bytes through or rewrites a playlist so that every URI inside points back at
 * this server. The socket, port, token and cache are process-wide state held in this object.
 */
package com.dalrotix.app.util

import android.util.Log
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object LocalHlsProxyServer {

    private const val TAG = "LocalHlsProxyServer"
    /**
     * Sent upstream as User-Agent whenever a request carries no ua parameter; it is public so
     * callers can pass the same value.
     */
    const val DEFAULT_BROWSER_UA = "Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Mobile Safari/537.36"

    /**
     * Written only inside the synchronized ensureStarted and read from any thread; volatile makes
     * a newly bound socket and port visible to callers on other threads.
     */
    @Volatile
    private var serverSocket: ServerSocket? = null

    @Volatile
    private var localPort: Int = 0

    /**
     * Cached pool: each live client connection gets its own thread, reused when idle, so a slow
     * segment download does not block playlist requests.
     */
    private val executor: ExecutorService = Executors.newCachedThreadPool()

    // Per-process token that every proxied URL built by this object carries
    private val accessToken: String = ByteArray(16)
        .also { SecureRandom().nextBytes(it) }
        .joinToString("") { "%02x".format(it) }
    
    // Redirect cache: maps original URL -> Pair(resolved URL, expiry timestamp)
    private val redirectCache = ConcurrentHashMap<String, Pair<String, Long>>()

    /**
     * Returns the bound port while the socket is open, otherwise binds a new socket; 0 means
     * failure, and buildProxiedUrl then hands back the unproxied URL.
     */
    @Synchronized
    fun ensureStarted(): Int {
        if (localPort > 0 && serverSocket?.isClosed == false) return localPort

        return try {
            val socket = ServerSocket(
                0,
                64,
                InetAddress.getByName("127.0.0.1")
            )

            serverSocket = socket
            localPort = socket.localPort

            // The accept loop runs until the socket closes; an accept failure on an open socket is
            // ignored and retried, while one on a closed socket ends the loop. The thread is a
            // daemon so it never keeps the process alive.
            Thread {
                while (!socket.isClosed) {
                    try {
                        val client = socket.accept()
                        executor.execute { handleClient(client) }
                    } catch (_: Throwable) {
                        if (socket.isClosed) break
                    }
                }
            }.apply {
                isDaemon = true
                name = "DalroTix-LocalHlsProxy"
                start()
            }

            Log.d(TAG, "LocalHlsProxyServer iniciado em 127.0.0.1:$localPort")
            localPort
        } catch (t: Throwable) {
            Log.e(TAG, "Falha ao iniciar LocalHlsProxyServer: ${t.message}")
            0
        }
    }

    fun shouldProxyForLibVlc(
        baseUrl: String,
        customReferer: String?,
        forceProxy: Boolean = false
    ): Boolean {
        if (baseUrl.isBlank() || baseUrl.startsWith("http://127.0.0.1")) return false
        if (forceProxy) return true

        val lower = baseUrl.lowercase()
        // Extension checks use the part before the query, so a.m3u8?token=1 still ends with .m3u8.
        val path = lower.substringBefore("?")

        if (
            path.endsWith(".txt") ||
            lower.contains("/cdn/hls/") ||
            lower.contains("embedplayer2.xyz") ||
            lower.contains("dadinhodetapioca.fun") ||
            lower.contains("comprarebom.xyz") ||
            lower.contains("imgcdn.kim") ||
            lower.contains("freecdn") ||
            lower.contains("net52.cc") ||
            lower.contains("netmirror")
        ) return true

        val hasReferer = !customReferer.isNullOrBlank()
        val looksLikeHls =
            path.endsWith(".m3u8") ||
            lower.contains("m3u8") ||
            lower.contains("/hls/") ||
            lower.contains("playlist")

        return hasReferer && looksLikeHls
    }

    fun buildProxiedUrl(
        targetUrl: String,
        referer: String? = null,
        userAgent: String? = null,
        isSegment: Boolean = false
    ): String {
        val port = ensureStarted()
        if (port <= 0) return targetUrl

        return buildString {
            append("http://127.0.0.1:")
            append(port)
            append(if (isSegment) "/segment.ts" else "/stream.m3u8")
            append("?url=")
            // Each value is form-encoded so its own & and = cannot split the query;
            // parseQueryParams decodes it with the same charset.
            append(URLEncoder.encode(targetUrl, "UTF-8"))
            append("&t=")
            append(accessToken)
            if (!referer.isNullOrBlank()) {
                append("&referer=")
                append(URLEncoder.encode(referer, "UTF-8"))
            }
            if (!userAgent.isNullOrBlank()) {
                append("&ua=")
                append(URLEncoder.encode(userAgent, "UTF-8"))
            }
            if (isSegment) {
                append("&seg=1")
            }
        }
    }

    /**
     * Serves one request per connection. It parses just enough HTTP to get the method, the query
     * and a Range header, checks the token, fetches upstream, and answers with either a
     * passthrough body or a rewritten playlist. Every exit path closes the connection in the
     * finally block, which matches the Connection: close headers it sends.
     */
    private fun handleClient(client: Socket) {
        var upstream: HttpURLConnection? = null
        var input: BufferedInputStream? = null

        try {
            // A 15 second read timeout stops a client that never finishes its headers from holding
            // a pool thread indefinitely.
            client.soTimeout = 15000

            val reader = BufferedReader(InputStreamReader(client.getInputStream(), Charsets.UTF_8))
            val requestLine = reader.readLine() ?: return

            // A request line with fewer than two space-separated tokens is dropped without a
            // reply.
            val parts = requestLine.split(" ")
            if (parts.size < 2) return

            val method = parts[0].uppercase()
            val path = parts[1]

            // Reads headers up to the blank line; only Range is kept, so seek requests can be
            // forwarded upstream.
            var rangeHeader: String? = null
            while (true) {
                val line = reader.readLine() ?: break
                if (line.isEmpty()) break
                if (line.startsWith("Range:", ignoreCase = true)) {
                    rangeHeader = line.substringAfter(":").trim()
                }
            }

            val query = path.substringAfter("?", "")
            val params = parseQueryParams(query)

            val providedToken = params["t"].orEmpty()
            // MessageDigest.isEqual compares without stopping at the first differing byte; a
            // missing t becomes the empty string and fails the check.
            if (!MessageDigest.isEqual(
                    providedToken.toByteArray(Charsets.UTF_8),
                    accessToken.toByteArray(Charsets.UTF_8)
                )
            ) {
                sendSimpleError(client, 403, "Forbidden")
                return
            }

            val targetUrl = params["url"]?.trim().orEmpty()

            if (targetUrl.isBlank()) {
                sendSimpleError(client, 400, "Missing url")
                return
            }

            var referer = params["referer"]?.trim().orEmpty()
            val ua = params["ua"]?.trim().orEmpty()
            val isSegmentHint = params["seg"] == "1"

            val lowerUrl = targetUrl.lowercase()
            
            // Fill in a referer for known hosts when none was given
            if (referer.isBlank()) {
                // Matching is by substring on the lowercased target, so a listed host name
                // anywhere in the URL, including its query, also matches.
                if (lowerUrl.contains("imgcdn.kim") || lowerUrl.contains("freecdn") || 
                    lowerUrl.contains("net52.cc") || lowerUrl.contains("netmirror")) {
                    referer = "https://net52.cc/"
                } else if (lowerUrl.contains("embedplayer2.xyz") || lowerUrl.contains("comprarebom.xyz") || 
                           lowerUrl.contains("dadinhodetapioca.fun")) {
                    referer = "https://saimo-tv.pages.dev/"
                }
            }

            val userAgent = ua.ifBlank { DEFAULT_BROWSER_UA }

            // Any method other than HEAD is fetched upstream as GET.
            val upstreamMethod = if (method == "HEAD") "HEAD" else "GET"
            val (opened, resolvedUrl) = openFollowingRedirects(
                initialUrl = targetUrl,
                method = upstreamMethod,
                userAgent = userAgent,
                referer = referer.takeIf { it.isNotBlank() },
                range = rangeHeader
            )

            upstream = opened

            val responseCode = opened.responseCode
            val contentType = opened.contentType.orEmpty()
            val lowerContentType = contentType.lowercase()
            val contentLength = opened.contentLengthLong

            // Upstream status codes in 400-599 are passed on as they are, and other failures are
            // clamped. Example: a 302 left over from a redirect without Location becomes 400,
            // while a 503 stays 503.
            if (responseCode !in 200..299 && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                sendSimpleError(
                    client = client,
                    code = responseCode.coerceIn(400, 599),
                    message = "Upstream HTTP $responseCode"
                )
                return
            }

            // Extension checks use the final URL after redirects, lowercased and without its
            // query, rather than the requested URL.
            val resolvedLower = resolvedUrl.lowercase().substringBefore("?")
            // A URL-based hint only: the seg=1 flag disables it, and it counts only when the body
            // also starts with #.
            val looksPlaylistByUrl =
                !isSegmentHint && (
                    lowerContentType.contains("mpegurl") ||
                        resolvedLower.endsWith(".m3u8") ||
                        resolvedLower.endsWith(".txt") ||
                        resolvedUrl.contains("/cdn/hls/", ignoreCase = true) ||
                        resolvedUrl.contains("output=m3u8", ignoreCase = true)
                )

            // mark(2048) covers the 1024-byte peek, so reset returns to the start and the full
            // body is still forwarded or parsed.
            input = BufferedInputStream(opened.inputStream, 32 * 1024)
            input.mark(2048)

            val peekBuffer = ByteArray(1024)
            val peekRead = readUpTo(input, peekBuffer)
            input.reset()

            // A byte order mark and leading whitespace are dropped so a playlist that starts with
            // either is still detected.
            val preview = if (peekRead <= 0) ""
            else String(peekBuffer, 0, peekRead, Charsets.UTF_8)
                .trimStart('\uFEFF', ' ', '\t', '\r', '\n')

            // Content sniffing picks the branch: a body that starts with #EXTM3U, or has segment
            // or variant tags in its first 1024 bytes, is a playlist whatever the URL or content
            // type says.
            val isPlaylist =
                preview.startsWith("#EXTM3U") ||
                preview.contains("#EXTINF") ||
                preview.contains("#EXT-X-STREAM-INF") ||
                (looksPlaylistByUrl && preview.startsWith("#"))

            val output = BufferedOutputStream(client.getOutputStream(), 32 * 1024)

            if (!isPlaylist) {
                // The upstream type is kept for non-segment requests unless it is blank, image or
                // text. Otherwise .m4s or .mp4 gives video/mp4, and anything else is MPEG-TS.
                // Example: a segment served as image/png from a .ts path becomes video/MP2T.
                val derivedContentType = when {
                    !isSegmentHint && !lowerContentType.startsWith("image/") &&
                        !lowerContentType.startsWith("text/") && lowerContentType.isNotBlank() ->
                        opened.contentType ?: "application/octet-stream"
                    resolvedLower.endsWith(".m4s") || resolvedLower.endsWith(".mp4") -> "video/mp4"
                    else -> "video/MP2T"
                }

                // Only 206 is passed through; any other accepted 2xx reaches the player as 200,
                // and Accept-Ranges defaults to bytes so players can attempt seeking.
                val statusLine = if (responseCode == 206) "206 Partial Content" else "200 OK"
                val contentRange = opened.getHeaderField("Content-Range")
                val acceptRanges = opened.getHeaderField("Accept-Ranges") ?: "bytes"

                val headers = buildString {
                    append("HTTP/1.1 ").append(statusLine).append("\r\n")
                    append("Content-Type: ").append(derivedContentType).append("\r\n")
                    // contentLengthLong is -1 when upstream sent no length; the header is then
                    // left out and closing the connection marks the end of the body.
                    if (contentLength >= 0) {
                        append("Content-Length: ").append(contentLength).append("\r\n")
                    }
                    if (!contentRange.isNullOrBlank()) {
                        append("Content-Range: ").append(contentRange).append("\r\n")
                    }
                    append("Accept-Ranges: ").append(acceptRanges).append("\r\n")
                    append("Access-Control-Allow-Origin: *\r\n")
                    append("Connection: close\r\n")
                    append("\r\n")
                }

                output.write(headers.toByteArray())

                if (method != "HEAD") {
                    val buffer = ByteArray(16 * 1024)
                    while (true) {
                        val read = input.read(buffer)
                        if (read == -1) break
                        output.write(buffer, 0, read)
                    }
                }
                // Nulled after closing so the finally block skips it.
                input.close()
                input = null
                output.flush()
                return
            }

            // The whole playlist is read into memory as UTF-8, because it must be rewritten before
            // its Content-Length is known.
            val body = input.bufferedReader().use { it.readText() }
            val rewritten = rewriteHlsManifest(
                rawManifest = body,
                baseUrl = resolvedUrl,
                referer = referer.takeIf { it.isNotBlank() },
                userAgent = userAgent
            ).toByteArray(Charsets.UTF_8)

            // Playlists are always answered as 200 and marked no-cache, so a live playlist is
            // fetched again instead of reused.
            val manifestHeaders = buildString {
                append("HTTP/1.1 200 OK\r\n")
                append("Content-Type: application/vnd.apple.mpegurl; charset=utf-8\r\n")
                append("Content-Length: ").append(rewritten.size).append("\r\n")
                append("Access-Control-Allow-Origin: *\r\n")
                append("Cache-Control: no-cache\r\n")
                append("Connection: close\r\n")
                append("\r\n")
            }

            output.write(manifestHeaders.toByteArray())
            if (method != "HEAD") {
                output.write(rewritten)
            }
            output.flush()
        } catch (_: Throwable) {
            // Errors end the request silently
        } finally {
            // Runs on every exit, including the early returns after error replies; each step is
            // wrapped so one failure does not skip the others.
            runCatching { input?.close() }
            runCatching { upstream?.disconnect() }
            runCatching { client.close() }
        }
    }

    /**
     * Follows redirects by hand, up to 6 hops, so every hop gets the same headers and the final
     * URL is known; handleClient uses that URL as the base for relative playlist entries. An
     * unexpired cached target for the initial URL is tried first and skips the hops.
     */
    private fun openFollowingRedirects(
        initialUrl: String,
        method: String,
        userAgent: String,
        referer: String?,
        range: String?
    ): Pair<HttpURLConnection, String> {
        // One timestamp serves both the cache lookup and any new expiry.
        val now = System.currentTimeMillis()
        
        // Lookup if we have an already cached redirect for this URL
        var currentUrl = initialUrl
        val cachedVal = redirectCache[initialUrl]
        if (cachedVal != null && cachedVal.second > now) {
            currentUrl = cachedVal.first
        }

        var redirects = 0
        val maxRedirects = 6

        while (redirects < maxRedirects) {
            val connection = (URL(currentUrl).openConnection() as HttpURLConnection).apply {
                requestMethod = method
                connectTimeout = 7000
                readTimeout = 12000
                // Automatic following is off so each Location can be read, resolved against the
                // current URL and requested with the same headers.
                instanceFollowRedirects = false

                setRequestProperty("User-Agent", userAgent)
                setRequestProperty("Accept", "*/*")
                if (!referer.isNullOrBlank()) {
                    setRequestProperty("Referer", referer)
                    try {
                        val refUrl = URL(referer)
                        val authorityOrHost = refUrl.authority?.takeIf { it.isNotBlank() } ?: refUrl.host
                        setRequestProperty("Origin", "${refUrl.protocol}://$authorityOrHost")
                    } catch (_: Throwable) {}
                }
                if (!range.isNullOrBlank()) {
                    setRequestProperty("Range", range)
                }
            }

            val code = connection.responseCode
            if (code in listOf(
                    HttpURLConnection.HTTP_MOVED_PERM,
                    HttpURLConnection.HTTP_MOVED_TEMP,
                    HttpURLConnection.HTTP_SEE_OTHER,
                    307,
                    308
                )
            ) {
                val location = connection.getHeaderField("Location")?.trim()
                connection.disconnect()

                // A redirect without Location ends the loop and falls through to the fallback
                // request on the current URL.
                if (location.isNullOrBlank()) break

                val resolved = resolveRelativeUrl(currentUrl, location)
                currentUrl = resolved
                redirects += 1
            } else {
                // An error from a cached target drops the cache entry and starts again from the
                // initial URL.
                if (code >= 400) {
                    if (currentUrl != initialUrl && cachedVal != null) {
                        // If the cached redirect fails, remove it from the cache and retry without it
                        connection.disconnect()
                        redirectCache.remove(initialUrl)
                        return openFollowingRedirects(initialUrl, method, userAgent, referer, range)
                    }
                    return connection to currentUrl
                }
                // Save successful redirect to cache
                if (code in 200..299 && currentUrl != initialUrl) {
                    // Drop expired entries, then cache for 45 seconds
                    redirectCache.entries.removeAll { it.value.second <= now }
                    redirectCache[initialUrl] = Pair(currentUrl, now + 45000L)
                }
                return connection to currentUrl
            }
        }

        // Reached after 6 redirects or a redirect without Location. HttpURLConnection follows any
        // further redirects itself and sends no Origin, and the URL returned is the last one
        // followed by hand.
        val fallback = (URL(currentUrl).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = 7000
            readTimeout = 12000
            instanceFollowRedirects = true
            setRequestProperty("User-Agent", userAgent)
            setRequestProperty("Accept", "*/*")
            if (!referer.isNullOrBlank()) {
                setRequestProperty("Referer", referer)
            }
            if (!range.isNullOrBlank()) {
                setRequestProperty("Range", range)
            }
        }

        return fallback to currentUrl
    }

    /**
     * Every URI in the playlist is sent through this proxy. Tag lines keep their text except for
     * quoted URI attributes, and bare URI lines are replaced. Each URI is first resolved against
     * baseUrl, and each new link carries the same referer and user agent. Blank lines pass
     * through; other lines are trimmed and joined with \n, so CRLF input comes out as LF.
     */
    private fun rewriteHlsManifest(
        rawManifest: String,
        baseUrl: String,
        referer: String?,
        userAgent: String
    ): String {
        val manifest = rawManifest.removePrefix("\uFEFF")
        val linesOut = ArrayList<String>()
        val lines = manifest.split(Regex("\\r?\\n"))

        // Set by #EXT-X-STREAM-INF and consumed by the next URI line, the variant playlist that
        // tag describes; tag lines in between do not reset it.
        var nextUriIsPlaylist = false
        val uriRegex = Regex("URI=([\"'])([^\"']+)\\1")

        for (line in lines) {
            val trimmed = line.trim()

            if (trimmed.isEmpty()) {
                linesOut.add(line)
                continue
            }

            if (trimmed.startsWith("#")) {
                if (trimmed.startsWith("#EXT-X-STREAM-INF", ignoreCase = true)) {
                    nextUriIsPlaylist = true
                }

                if (trimmed.contains("URI=", ignoreCase = true)) {
                    // Media renditions and I-frame playlists always point to playlists, so their
                    // URIs are proxied as playlists whatever the path looks like.
                    val forcePlaylist =
                        trimmed.startsWith("#EXT-X-MEDIA", ignoreCase = true) ||
                            trimmed.startsWith("#EXT-X-I-FRAME-STREAM-INF", ignoreCase = true)

                    val replaced = uriRegex.replace(trimmed) { match ->
                        val quote = match.groupValues[1]
                        val uriValue = match.groupValues[2].trim()
                        val absolute = resolveRelativeUrl(baseUrl, uriValue)
                        val isPlaylist = forcePlaylist || looksLikePlaylistUrl(absolute)

                        "URI=$quote${
                            buildProxiedUrl(
                                targetUrl = absolute,
                                referer = referer,
                                userAgent = userAgent,
                                isSegment = !isPlaylist
                            )
                        }$quote"
                    }
                    linesOut.add(replaced)
                } else {
                    linesOut.add(trimmed)
                }

                continue
            }

            // Any non-tag, non-blank line is treated as a URI.
            val absolute = resolveRelativeUrl(baseUrl, trimmed)
            val isPlaylist = nextUriIsPlaylist || looksLikePlaylistUrl(absolute)
            nextUriIsPlaylist = false

            linesOut.add(
                buildProxiedUrl(
                    targetUrl = absolute,
                    referer = referer,
                    userAgent = userAgent,
                    isSegment = !isPlaylist
                )
            )
        }

        return linesOut.joinToString("\n")
    }

    /**
     * Only output=m3u8 is searched in the whole URL; the other checks use the lowercased path.
     * Example: /live/index_1.ts counts as a playlist because it contains index, which only drops
     * the seg=1 hint, since handleClient still sniffs the body.
     */
    private fun looksLikePlaylistUrl(urlStr: String): Boolean {
        val lower = urlStr.lowercase()
        val path = lower.substringBefore("?")
        return path.endsWith(".m3u8") ||
            path.endsWith(".txt") ||
            path.contains("master") ||
            path.contains("playlist") ||
            path.contains("index") ||
            lower.contains("output=m3u8")
    }

    private fun resolveRelativeUrl(baseUrl: String, relativeOrAbs: String): String {
        val clean = relativeOrAbs.trim()
        if (clean.startsWith("http://", true) || clean.startsWith("https://", true)) {
            return clean
        }

        return try {
            URL(URL(baseUrl), clean).toString()
        } catch (_: Throwable) {
            clean
        }
    }

    /**
     * Reads until the buffer is full or the stream ends, since one read may return fewer bytes; an
     * empty body gives 0.
     */
    private fun readUpTo(input: BufferedInputStream, buffer: ByteArray): Int {
        var total = 0
        while (total < buffer.size) {
            val read = input.read(buffer, total, buffer.size - total)
            if (read <= 0) break
            total += read
        }
        return total
    }

    /**
     * Splits on & and then on the first =, so a=b=c gives key a with value b=c. A key without =
     * maps to an empty value, a repeated key keeps its last value, and a pair whose decoding
     * throws is skipped.
     */
    private fun parseQueryParams(query: String): Map<String, String> {
        if (query.isBlank()) return emptyMap()

        val result = HashMap<String, String>()
        query.split("&").forEach { pair ->
            if (pair.isBlank()) return@forEach
            val key = pair.substringBefore("=")
            val value = pair.substringAfter("=", "")
            runCatching {
                result[URLDecoder.decode(key, "UTF-8")] = URLDecoder.decode(value, "UTF-8")
            }
        }
        return result
    }

    /**
     * Writes a status line with an empty body, using message as the reason phrase; write failures
     * are ignored, and handleClient's finally block closes the socket afterwards.
     */
    private fun sendSimpleError(client: Socket, code: Int, message: String) {
        try {
            val output = client.getOutputStream()
            val body = "HTTP/1.1 $code $message\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
            output.write(body.toByteArray())
            output.flush()
        } catch (_: Throwable) {
        }
    }
}
