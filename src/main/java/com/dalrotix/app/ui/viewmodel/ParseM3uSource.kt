/*
 * Reads an M3U playlist from a file URI, an Android content URI or one or more remote URLs and
 * returns one parse result, all on Dispatchers.IO. Local sources are parsed as they are; remote
 * sources are fetched one at a time, merged and deduplicated.
 */
package com.dalrotix.app.ui.viewmodel

import android.app.Application
import android.net.Uri
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.parser.M3UParseResult
import com.dalrotix.app.data.parser.M3UParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.net.URI
import java.net.URL

internal suspend fun DalroTixViewModel.parseM3uSource(
    m3uUrl: String,
    playlistId: String,
): M3UParseResult = withContext(Dispatchers.IO) {
    when {
        // The string is parsed as a URI and opened as a File; a malformed URI throws.
        m3uUrl.startsWith("file:", ignoreCase = true) -> {
            File(URI(m3uUrl)).inputStream().use { input ->
                M3UParser.parse(input, playlistId)
            }
        }
        m3uUrl.startsWith("content:", ignoreCase = true) -> {
            val uri = Uri.parse(m3uUrl)
            // A null stream from the content resolver becomes an IOException with a user-facing
            // message.
            getApplication<Application>().contentResolver.openInputStream(uri)?.use { input ->
                M3UParser.parse(input, playlistId)
            } ?: throw IOException("Não foi possível abrir o arquivo local M3U.")
        }
        else -> {
            // One source may expand into several URLs, each downloaded and parsed in turn; a
            // failure on any URL throws and discards what was merged so far.
            val urls = M3UParser.resolvePlaylistUrls(m3uUrl)
            val allChannels = mutableListOf<LiveChannel>()
            val allMovies = mutableListOf<MovieItem>()
            val allSeries = mutableListOf<SeriesItem>()

            for (url in urls) {
                val connection = URL(url).openConnection()
                // 30-second connect and read timeouts, with a browser-like User-Agent header.
                connection.connectTimeout = 30_000
                connection.readTimeout = 30_000
                connection.setRequestProperty(
                    "User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36"
                )
                connection.getInputStream().use { input ->
                    val result = M3UParser.parse(input, playlistId)
                    allChannels.addAll(result.channels)
                    allMovies.addAll(result.movies)
                    allSeries.addAll(result.series)
                }
            }

            // Channels and movies are deduplicated by the stream URL part before "|", keeping the
            // first, so entries that differ only after "|" count as one; series are kept as
            // parsed.
            M3UParseResult(
                channels = allChannels.distinctBy { it.streamUrl.substringBefore("|") },
                movies = allMovies.distinctBy { it.streamUrl.substringBefore("|") },
                series = allSeries
            )
        }
    }
}
