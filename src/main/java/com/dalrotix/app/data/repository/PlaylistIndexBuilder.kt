/*
 * Builds an in-memory index of a provider's playlist entries and stores it in the shared cache on
 * M3UStreamProvider, keyed by the descriptor's canonical key. A cached index younger than the TTL
 * is reused. Otherwise entries come from a local fallback file, a file: URL, or each candidate URL
 * resolved from the raw URL, and every source is fed to consumeIndexStream, which fills two maps
 * and a list. HTTP candidates are opened through openPlaylistConnection, which follows redirects
 * by hand. On errors or an empty result, the older cached index, possibly null, is returned.
 */
package com.dalrotix.app.data.repository

import android.util.Log
import com.dalrotix.app.data.model.StreamProviderDescriptor
import com.dalrotix.app.data.parser.M3UParser
import java.io.File
import java.io.PushbackInputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.util.zip.GZIPInputStream

/**
 * 8 MiB (8,388,608 bytes); local files of this size or larger are not read.
 */
private const val MAX_INDEX_FILE_SIZE = 8L * 1024 * 1024

/**
 * 15 minutes, that is 900,000 ms.
 */
private const val CACHE_TTL_MS = 15 * 60 * 1000L
/**
 * Checked only before each candidate starts, so a single candidate can push the list past this
 * count.
 */
private const val MAX_ENTRIES = 45_000
private const val MAX_REDIRECTS = 6

internal suspend fun buildPlaylistIndex(
    descriptor: StreamProviderDescriptor,
    localFallbackFile: File?
): M3UStreamProvider.CachedPlaylistIndex? {
    val key = descriptor.canonicalKey
    val existing = M3UStreamProvider.playlistIndexCache[key]
    // An index built 10 minutes ago (600,000 ms) is returned; one built 16 minutes ago is rebuilt.
    if (existing != null && System.currentTimeMillis() - existing.timestampMs < CACHE_TTL_MS) {
        return existing
    }

    // An oversized fallback file returns null here even when an older cached index exists.
    if (localFallbackFile?.exists() == true && localFallbackFile.length() >= MAX_INDEX_FILE_SIZE) {
        return null
    }

    val byGuide = HashMap<String, MutableList<M3UStreamProvider.IndexedM3UEntry>>()
    val byTvg = HashMap<String, MutableList<M3UStreamProvider.IndexedM3UEntry>>()
    val all = ArrayList<M3UStreamProvider.IndexedM3UEntry>(2048)

    try {
        when {
            localFallbackFile?.exists() == true -> {
                localFallbackFile.inputStream().use { input ->
                    M3UStreamProvider.consumeIndexStream(input, byGuide, byTvg, all)
                }
            }
            descriptor.rawUrl.startsWith("file:", ignoreCase = true) -> {
                val file = File(URI(descriptor.rawUrl))
                if (!file.exists() || file.length() >= MAX_INDEX_FILE_SIZE) return existing
                file.inputStream().use { input ->
                    M3UStreamProvider.consumeIndexStream(input, byGuide, byTvg, all)
                }
            }
            else -> {
                val candidates = M3UParser.resolvePlaylistUrls(descriptor.rawUrl)

                for (candidate in candidates) {
                    if (all.size >= MAX_ENTRIES) break
                    // A candidate that fails to load is skipped and the next one is tried
                    val conn = try {
                        openPlaylistConnection(candidate)
                    } catch (e: Exception) {
                        null
                    } ?: continue
                    try {
                        // The continue still runs the finally block, so the connection is
                        // disconnected.
                        if (conn.responseCode !in 200..299) continue
                        val isGzip = conn.contentEncoding?.contains("gzip", true) == true
                        // The pushback buffer holds exactly the two signature bytes that may be
                        // unread.
                        val stream = PushbackInputStream(conn.inputStream, 2)
                        val signature = ByteArray(2)
                        // read can return fewer than two bytes, and only the bytes actually read
                        // are pushed back.
                        val read = stream.read(signature)
                        if (read > 0) stream.unread(signature, 0, read)
                        // Servers may send gzip without the header, so the magic bytes are checked too
                        val looksGzip = isGzip || (
                            read == 2 &&
                                signature[0] == 0x1F.toByte() &&
                                signature[1] == 0x8B.toByte()
                            )
                        (if (looksGzip) GZIPInputStream(stream, 32_768) else stream)
                            .use { input ->
                                M3UStreamProvider.consumeIndexStream(input, byGuide, byTvg, all)
                            }
                    } catch (e: Exception) {
                        // Failed candidate: move on to the next one
                    } finally {
                        conn.disconnect()
                    }
                }
            }
        }
    } catch (e: Exception) {
        Log.w(
            "M3UStreamProvider",
            "Erro ao indexar lista M3U (${descriptor.name}): ${e.message}"
        )
        // Errors outside the per-candidate handling, such as a malformed file: URI, end up here.
        return existing
    }

    if (all.isEmpty()) return existing

    // byGuide is stored as byImdbId and byTvg as byNormalizedTitle.
    val index = M3UStreamProvider.CachedPlaylistIndex(
        timestampMs = System.currentTimeMillis(),
        providerName = descriptor.name,
        byImdbId = byGuide,
        byNormalizedTitle = byTvg,
        allEntries = all
    )
    M3UStreamProvider.playlistIndexCache[key] = index
    return index
}

/**
 * Opens a connection to [start], following up to [MAX_REDIRECTS] redirects by hand.
 * Returns null when the URL is not HTTP, a redirect has no target, or the limit is reached.
 */
private fun openPlaylistConnection(start: String): HttpURLConnection? {
    var current = start
    repeat(MAX_REDIRECTS) {
        // A URL that does not open an HTTP connection, such as ftp:, yields null.
        val conn = URL(current).openConnection() as? HttpURLConnection ?: return null
        conn.requestMethod = "GET"
        conn.connectTimeout = 12_000
        conn.readTimeout = 25_000
        // Redirects are handled in the loop below so that each hop counts against MAX_REDIRECTS.
        conn.instanceFollowRedirects = false
        conn.setRequestProperty(
            "User-Agent",
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36"
        )
        conn.setRequestProperty("Accept-Encoding", "gzip")
        // The connection is closed before the error is rethrown; the caller's catch then turns it
        // into a skipped candidate.
        val code = runCatching { conn.responseCode }.getOrElse {
            conn.disconnect()
            throw it
        }
        // Any status outside 301..308, errors included, is returned, and the caller checks for
        // 2xx.
        if (code !in 301..308) return conn

        val location = conn.getHeaderField("Location")
        conn.disconnect()
        if (location.isNullOrBlank()) return null
        current = URL(URL(current), location).toString()
    }
    // Reached after six redirect responses in a row.
    return null
}
