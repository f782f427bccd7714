/*
 * Downloads each URL from M3UParser.resolvePlaylistUrls on the IO dispatcher, following redirects
 * by hand, then parses each body and merges the channels, movies and series from every source. A
 * source that fails is recorded and skipped. The last failure is rethrown only when nothing at all
 * was parsed.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.parser.M3UParseResult
import com.dalrotix.app.data.parser.M3UParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** Descarrega e parseia URL(s) M3U com fallbacks e deduplicação de streams. */
internal suspend fun parseM3UPlaylist(m3uUrl: String, playlistId: String) : M3UParseResult = withContext(Dispatchers.IO) {
    val urlsToLoad = M3UParser.resolvePlaylistUrls(m3uUrl)
    val allChannels = mutableListOf<LiveChannel>()
    val allMovies = mutableListOf<MovieItem>()
    val allSeries = mutableListOf<SeriesItem>()
    var lastFatal: Exception? = null
    for (rawUrl in urlsToLoad) {
        try {
            var urlStr = rawUrl
            var conn: HttpURLConnection? = null
            var redirects = 0
            // No máximo 5 tentativas de conexão seguindo redirecionamentos.
            while (redirects++ < 5) {
                conn = URL(urlStr).openConnection() as? HttpURLConnection ?: throw IOException("URL inválida")
                conn.connectTimeout = 30000
                conn.readTimeout = 30000
                conn.instanceFollowRedirects = true
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")

                val code = conn.responseCode
                // Any code outside 301..308, including error codes, ends the loop with that
                // connection kept for the status check.
                if (code !in 301..308) break
                val loc = conn.getHeaderField("Location")
                conn.disconnect()
                if (loc.isNullOrBlank()) break
                // A relative Location value is resolved against the current URL.
                urlStr = URL(URL(urlStr), loc).toString()
            }

            if (conn == null) throw IOException("Falha ao abrir conexão")
            val status = conn.responseCode
            // A non-2xx status closes the error stream and the connection and then throws. The
            // catch stores that exception and moves on to the next URL.
            if (status !in 200..299) {
                conn.errorStream?.close()
                conn.disconnect()
                throw IOException("Erro HTTP: $status")
            }

            val stream = conn.inputStream
            // use closes the input stream even if M3UParser.parse throws.
            val parsed = stream.use { M3UParser.parse(it, playlistId) }
            allChannels += parsed.channels
            allMovies += parsed.movies
            allSeries += parsed.series
        } catch (e: Exception) {
            lastFatal = e
        }
    }
    // If any source yielded items, earlier failures are dropped. If every source was empty without
    // failing, an empty result is returned.
    if (allChannels.isEmpty() && allMovies.isEmpty() && allSeries.isEmpty()) {
        lastFatal?.let { throw it }
    }
    M3UParseResult(
        channels = allChannels.distinctBy { it.streamUrl.substringBefore("|") },
        movies = allMovies.distinctBy { it.streamUrl.substringBefore("|") },
        series = allSeries
    )
}
