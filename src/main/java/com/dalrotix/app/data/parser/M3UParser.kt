/*
 * Turns M3U/M3U8 playlist text into live channels, movies and series, and can also write a
 * tab-separated search index while doing so. parseInternal reads line by line as a small state
 * machine. #EXTINF and the header directives after it fill pending metadata. The next URL line
 * consumes that metadata: it is deduplicated, classified by URL path, group keywords and
 * season/episode markers, then the pending state is reset. Series episodes gather in per-title
 * SeriesBuilder objects that become SeriesItem values only after the whole stream is read.
 * parseFromFile wraps this with a temporary index file; resolvePlaylistUrls and detectStreamFormat
 * are standalone helpers for GitHub links and for guessing a stream's container from its URL.
 */
package com.dalrotix.app.data.parser

import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeasonItem
import com.dalrotix.app.data.model.SeriesItem
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.text.Normalizer
import java.util.Locale
import java.util.regex.Pattern
import org.json.JSONArray

object M3UParser {

    /**
     * Upper bound on episodes stored per series. Entries beyond it are not added to the builder,
     * but they are still written to the search index.
     */
    private const val MAX_ROOM_EPISODES_PER_SERIES = 1500

    /**
     * Matches season/episode markers such as "S02E05", "Season 1 Episode 3" or "Temporada 1 Cap
     * 07". The marker must sit at the start or after a separator, and be followed by a separator
     * or the end. Leading zeros are skipped, so group 1 is the season (up to 3 digits) and group 2
     * the episode (up to 4 digits); "Show S02E05" gives 2 and 5.
     */
    private val SERIES_PATTERN = Pattern.compile(
        "(?:^|[\\s._\\[\\]-])(?:s|season|temp|temporada)\\s*0*([0-9]{1,3})\\s*[\\s._\\[\\]-]*(?:e|ep|episode|episodio|cap|capitulo)\\s*0*([0-9]{1,4})(?:[\\s._\\[\\]-]|$)",
        Pattern.CASE_INSENSITIVE)
    
    /**
     * Fallback for the "NxM" form with the same boundary rules: "Show 1x05" gives season 1,
     * episode 5.
     */
    private val ALT_SERIES_PATTERN = Pattern.compile(
        "(?:^|[\\s._\\[\\]-])0*([0-9]{1,3})\\s*x\\s*0*([0-9]{1,4})(?:[\\s._\\[\\]-]|$)",
        Pattern.CASE_INSENSITIVE)

    /**
     * Quality and audio words removed by cleanName; the word boundaries leave longer words
     * containing "hd" or "sd" untouched.
     */
    private val CLEAN_NAME_REGEX = Regex("(?i)\\b(4k|fhd|hd|sd|dual|dublado|legendado)\\b")

    /**
     * IMDb-style ids: "tt" followed by 6 to 10 digits, looked up in tvg-id and then in the title.
     */
    private val REGEX_IMDB_ID = Regex("(tt\\d{6,10})", RegexOption.IGNORE_CASE)
    /**
     * Years 1900–2099 standing as separate words; "2019p" does not match because no word boundary
     * follows the digits.
     */
    private val REGEX_YEAR = Regex("\\b(19\\d{2}|20\\d{2})\\b")

    /**
     * Resolution, source, codec and language tags stripped from titles before they become the
     * normalized search key.
     */
    private val REGEX_NOISE_TAGS = Regex(
        "\\b(4K|2160P|1080P|720P|480P|FHD|UHD|HD|SD|DUBLADO|DUB|LEGENDADO|LEG|DUAL|WEB-DL|WEBRIP|BLURAY|X264|X265|HEVC|HDR|PT-BR|PTBR)\\b",
        RegexOption.IGNORE_CASE)
    /**
     * Drops any [..] or (..) segment, so "(2020)" or "[4K]" never reaches the search key.
     */
    private val REGEX_BRACKETS = Regex("\\[[^\\]]*]|\\([^\\)]*\\)")
    /**
     * Applied after lowercasing, so every character other than a–z, 0–9 and whitespace, including
     * non-Latin letters, becomes a space.
     */
    private val REGEX_NON_ALPHANUM = Regex("[^a-z0-9\\s]")
    private val REGEX_MULTI_SPACE = Regex("\\s+")
    /**
     * Combining marks left by NFD decomposition, so "ã" becomes "a".
     */
    private val REGEX_DIACRITICS = Regex("\\p{InCombiningDiacriticalMarks}+")

    /**
     * One pair per attribute name: first a quoted form (key="v" or key='v'), then an unquoted form
     * ending at whitespace, comma or quote. Matching is case-insensitive and has no left boundary,
     * so "referer" also matches inside "http-referer=".
     */
    private val ATTR_PATTERNS: Map<String, Pair<Pattern, Pattern>> = listOf(
        "tvg-id", "tvg-name", "tvg-logo", "logo", "group-title", "group",
        "user-agent", "http-user-agent", "referer", "http-referrer", "http-referer"
    ).associateWith { key ->
        Pattern.compile("$key=[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE) to
                Pattern.compile("$key=([^\\s,\"']+)", Pattern.CASE_INSENSITIVE)
    }

    /**
     * Group titles are only lowercased, never stripped of accents, before these lists are checked,
     * so accented and plain spellings are both listed.
     */
    private val MOVIE_KEYWORDS = listOf("filme", "filmes", "movie", "movies", "vod", "cinema", "lancamento", "lançamento")
    private val SERIES_KEYWORDS = listOf("serie", "série", "series", "novela", "novelas", "temporada", "season", "anime")
    /**
     * Matched as substrings of the lowercased group title. A hit blocks the group-keyword routes
     * to movie and series, so such entries become VOD or series only through URL paths or episode
     * markers. Short entries like "tv" match inside titles such as "Filmes TV".
     */
    private val LIVE_KEYWORDS = listOf(
        "ao vivo",
        "live",
        "canal",
        "canais",
        "tv",
        "24h",
        "24 horas",
        "aberto",
        "abertos",
        "fechado",
        "fechados",
        "esporte",
        "esportes",
        "telecine",
        "premiere",
        "combate",
        "sportv",
        "espn",
        "globo",
        "notícia",
        "noticia",
        "noticias",
        "notícias",
        "infantil",
        "variedades",
        "ppv"
    )

    fun detectStreamFormat(rawUrl: String): String {
        val clean = rawUrl.substringBefore("|").trim()
        val coreUrl = clean.lowercase(Locale.ROOT)
        val path = coreUrl.substringBefore("?").substringBefore("#")
        if (path.endsWith(".mpd") || coreUrl.contains(".mpd?") || coreUrl.contains("type=mpd") || coreUrl.contains("output=mpd")) {
            return "DASH"
        }
        if (path.endsWith(".m3u8") || coreUrl.contains(".m3u8?") || coreUrl.contains("type=m3u8") ||
            coreUrl.contains("output=m3u8") || coreUrl.contains("output=hls")) {
            return "HLS"
        }
        if (path.endsWith(".ts") || coreUrl.contains(".ts?") || coreUrl.contains("output=ts") ||
            coreUrl.contains("/restream/") || coreUrl.contains("/live/")) {
            return "MPEG-TS"
        }
        return "HLS"
    }

    /**
     * Turns a GitHub link into one or more raw playlist URLs; any other input comes back trimmed
     * as a one-element list. The repository case makes a blocking HTTP request, so it must not run
     * on Android's main thread. Any network or JSON failure falls back to the input URL.
     */
    fun resolvePlaylistUrls(rawInputUrl: String): List<String> {
        val trimmed = rawInputUrl.trim()
        
        // 1. Verifica URL de Blob ou Raw do GitHub e converte diretamente
        val blobRegex = Regex("^https?://github\\.com/([^/]+)/([^/]+)/(?:blob|raw)/([^/]+)/(.+)$", RegexOption.IGNORE_CASE)
        val blobMatch = blobRegex.find(trimmed)
        if (blobMatch != null) {
            val user = blobMatch.groupValues[1]
            val repo = blobMatch.groupValues[2].removeSuffix(".git")
            val branch = blobMatch.groupValues[3]
            val path = blobMatch.groupValues[4]
            val rawUrl = "https://raw.githubusercontent.com/$user/$repo/$branch/$path"
            return listOf(rawUrl)
        }

        // 2. Verifica URL raiz (ou de branch) de um repositório GitHub e lista as playlists via API
        val rootRegex = Regex("^https?://github\\.com/([^/]+)/([^/#?]+?)(?:\\.git)?(?:/(?:tree/([^/#?]+))?)?/?$", RegexOption.IGNORE_CASE)
        val rootMatch = rootRegex.find(trimmed)
        if (rootMatch != null) {
            val user = rootMatch.groupValues[1]
            val repo = rootMatch.groupValues[2].removeSuffix(".git")
            // Empty when no "/tree/" segment was given; the API then lists the repository's
            // default branch.
            val branch = rootMatch.groupValues[3]
            
            val apiUrl = if (branch.isNotEmpty()) {
                "https://api.github.com/repos/$user/$repo/contents?ref=$branch"
            } else {
                "https://api.github.com/repos/$user/$repo/contents"
            }
            
            var openedConn: HttpURLConnection? = null
            try {
                // A non-HTTP connection returns the input directly; the finally block still runs.
                val conn = URL(apiUrl).openConnection() as? HttpURLConnection ?: return listOf(trimmed)
                openedConn = conn
                // Connect and read each wait at most 15 s, so a stalled call ends in the fallback.
                conn.connectTimeout = 15000
                conn.readTimeout = 15000
                conn.setRequestProperty("Accept", "application/vnd.github.v3+json")
                conn.setRequestProperty("User-Agent", "DalroTix-Android/1.0")
                
                // Any non-2xx status, such as 404 for a missing repository, skips to the final
                // return of the input URL.
                val code = conn.responseCode
                if (code in 200..299) {
                    val body = conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                    // The contents endpoint without a path lists only the top-level directory, so
                    // playlists in subfolders are not found. A body that is not an array throws
                    // and is swallowed below.
                    val jsonArray = JSONArray(body)
                    
                    val matchingFiles = mutableListOf<Pair<String, Long>>()
                    for (i in 0 until jsonArray.length()) {
                        val item = jsonArray.optJSONObject(i) ?: continue
                        val type = item.optString("type")
                        val name = item.optString("name")
                        val downloadUrl = item.optString("download_url")
                        val size = item.optLong("size", 0L)
                        
                        // Keeps only files ending in .m3u, .m3u8 or .txt (any case) whose
                        // download_url is absolute. Each is paired with its reported size, which
                        // is 0 when missing.
                        if (type == "file" && (
                                name.endsWith(".m3u", ignoreCase = true) ||
                                        name.endsWith(".m3u8", ignoreCase = true) ||
                                        name.endsWith(".txt", ignoreCase = true))) {
                            if (downloadUrl.startsWith("http")) {
                                matchingFiles.add(downloadUrl to size)
                            }
                        }
                    }
                    
                    if (matchingFiles.isNotEmpty()) {
                        // Example: sizes of 20, 10, 5, 2 and 1 MB sort to 1, 2, 5, 10, 20, and the
                        // 1, 2 and 5 MB files are returned. If every file is over 15 MB, only the
                        // smallest one is returned.
                        val sorted = matchingFiles.sortedBy { it.second }
                        // Prioriza até 3 arquivos de no máximo 15MB; senão usa o menor
                        val smalls = sorted.filter { it.second <= 15 * 1024 * 1024 }
                        val candidates = if (smalls.isNotEmpty()) smalls.take(3) else sorted.take(1)
                        return candidates.map { it.first }
                    }
                }
            } catch (e: Exception) {
            } finally {
                // Closes any error stream before disconnecting; runCatching keeps an exception
                // thrown here from escaping the finally block.
                runCatching { openedConn?.errorStream?.close() }
                openedConn?.disconnect()
            }
        }
        
        // Se nada casou, retorna a URL como veio
        return listOf(trimmed)
    }

    /**
     * Parses without writing an index, decoding UTF-8 with a 64 KiB buffer. forEachLine closes the
     * reader when done, which also closes the given stream.
     */
    fun parse(inputStream: InputStream, playlistId: String): M3UParseResult =
        parseInternal(BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8), 65_536), playlistId, null)

    /**
     * Parses a file and, when indexFile is given, writes the TSV index to "<name>.tmp" beside it.
     * The temporary file replaces the index only after parsing succeeds, so a failed parse leaves
     * any existing index untouched. Errors of any kind delete the temporary file and are rethrown.
     */
    @Throws(IOException::class)
    fun parseFromFile(file: File, playlistId: String, indexFile: File? = null): M3UParseResult {
        // For indexFile "cache/p1.tsv" the temporary file is "cache/p1.tsv.tmp".
        val temporaryIndexFile = indexFile?.let { File(it.parentFile, "${it.name}.tmp") }
        val writer = temporaryIndexFile?.let {
            BufferedWriter(OutputStreamWriter(FileOutputStream(it), Charsets.UTF_8), 65_536)
        }

        try {
            val result = BufferedReader(InputStreamReader(FileInputStream(file), Charsets.UTF_8), 65_536).use { reader ->
                parseInternal(reader, playlistId, writer)
            }

            // Flush and close must happen before the rename so that the renamed file holds every
            // line.
            writer?.flush()
            writer?.close()

            // Any previous index is deleted first, then the temporary file takes its name.
            if (temporaryIndexFile != null && indexFile != null && temporaryIndexFile.exists()) {
                if (indexFile.exists()) {
                    indexFile.delete()
                }
                temporaryIndexFile.renameTo(indexFile)
            }

            return result
        } catch (error: Throwable) {
            // Each cleanup step is wrapped so that a second failure cannot replace the original
            // error being rethrown.
            runCatching {
                writer?.close()
            }
            runCatching {
                temporaryIndexFile?.delete()
            }
            throw error
        }
    }

    /**
     * Returns channels and movies in playlist order and series in order of first appearance. The
     * counters give ids like "p1_c_0", "p1_m_0" and "p1_s_0" that are unique within one parse, and
     * they number only entries that pass the URL and duplicate checks.
     */
    private fun parseInternal(
        reader: BufferedReader,
        playlistId: String,
        indexWriter: BufferedWriter?
    ): M3UParseResult {
        val channels = ArrayList<LiveChannel>()
        val movies = ArrayList<MovieItem>()
        val seriesMap = LinkedHashMap<String, SeriesBuilder>(2048)

        // Metadata from the latest #EXTINF and the directives after it. All four values are
        // consumed and reset by the next URL line, whether that line is accepted or rejected.
        var currentExtInf: ExtInfData? = null
        var pendingUserAgent: String? = null
        var pendingReferer: String? = null
        var pendingCachingMs: Int? = null
        // Hashes of URLs already emitted, taken without the "|" header part. A stream listed twice
        // with different headers is kept once, and the first copy wins.
        val seenUrlHashes = HashSet<Long>(8192)

        var movieCounter = 0
        var channelCounter = 0
        var seriesCounter = 0

        reader.forEachLine { rawLine ->
            var line = rawLine.trim()
            // trim() does not remove a byte-order mark, so it is stripped here to let the
            // directive checks below see the real first character.
            if (line.startsWith("\uFEFF")) line = line.substring(1).trim()
            // The playlist header is skipped; any attributes it carries are not read.
            if (line.isEmpty() || line.startsWith("#EXTM3U")) return@forEachLine

            if (line.startsWith("#EXTINF:", ignoreCase = true)) {
                // A new #EXTINF discards any pending entry and its directives. The user agent and
                // referer start from its own attributes.
                currentExtInf = parseExtInf(line)
                pendingUserAgent = currentExtInf?.userAgent
                pendingReferer = currentExtInf?.referer
                pendingCachingMs = null
                return@forEachLine
            }

            if (line.startsWith("#EXTGRP:", ignoreCase = true)) {
                val groupTitle = line.substringAfter(":").trim()
                // #EXTGRP fills in a group only when the pending #EXTINF had none, and is ignored
                // when no #EXTINF is pending.
                if (groupTitle.isNotEmpty() && currentExtInf != null && currentExtInf!!.groupTitle.isNullOrBlank()) {
                    currentExtInf = currentExtInf!!.copy(groupTitle = groupTitle)
                }
                return@forEachLine
            }

            // VLC options override the pending headers. Caching values outside 200–15000 ms or not
            // numeric are ignored: "network-caching=3000" sets 3000, while "network-caching=50"
            // changes nothing.
            if (line.startsWith("#EXTVLCOPT:", ignoreCase = true)) {
                val option = line.substringAfter(":").trim()
                when {
                    option.startsWith("http-user-agent=", ignoreCase = true) -> pendingUserAgent = option.substringAfter("=").trim()
                    option.startsWith("http-referrer=", ignoreCase = true) || option.startsWith("http-referer=", ignoreCase = true) -> pendingReferer = option.substringAfter("=").trim()
                    option.startsWith("network-caching=", ignoreCase = true) || option.startsWith("live-caching=", ignoreCase = true) -> {
                        option.substringAfter("=").trim().toIntOrNull()?.takeIf { it in 200..15_000 }?.let { pendingCachingMs = it }
                    }
                }
                return@forEachLine
            }

            // Kodi properties give either a direct user agent or a stream_headers list such as
            // "User-Agent=A&Referer=B". The list is split on "&", header names are compared in
            // lowercase and values are taken as written.
            if (line.startsWith("#KODIPROP:", ignoreCase = true)) {
                val prop = line.substringAfter(":").trim()
                if (prop.startsWith("http-user-agent=", ignoreCase = true)) {
                    prop.substringAfter("=").trim().takeIf { it.isNotEmpty() }?.let { pendingUserAgent = it }
                } else if (prop.startsWith("inputstream.adaptive.stream_headers=", ignoreCase = true)) {
                    prop.substringAfter("=").trim().split("&").forEach { header ->
                        val headerKey = header.substringBefore("=").trim().lowercase(Locale.ROOT)
                        val headerValue = header.substringAfter("=", "").trim()
                        if (headerValue.isNotEmpty()) {
                            if (headerKey == "user-agent" || headerKey == "http-user-agent") pendingUserAgent = headerValue
                            if (headerKey == "http-referrer" || headerKey == "referrer" || headerKey == "referer") pendingReferer = headerValue
                        }
                    }
                }
                return@forEachLine
            }

            // Other directives and comments are skipped without touching the pending state.
            if (line.startsWith("#")) return@forEachLine

            // Limpa possiveis aspas que circundam o link original na linha
            if ((line.startsWith("\"") && line.endsWith("\"")) || (line.startsWith("'") && line.endsWith("'"))) {
                line = line.substring(1, line.length - 1).trim()
            }

            // Text after the first "|" is kept as inline request headers and left out of the URL
            // used for hashing and classification.
            val pipeIdx = line.indexOf('|')
            val url = if (pipeIdx >= 0) line.substring(0, pipeIdx).trim() else line
            val pipeHeaders = if (pipeIdx >= 0) line.substring(pipeIdx + 1).trim() else ""

            if (url.isEmpty() || !(url.startsWith("http://", ignoreCase = true) || url.startsWith("https://", ignoreCase = true) || url.startsWith("rtmp://", ignoreCase = true) || url.startsWith("rtsp://", ignoreCase = true) || url.startsWith("mms://", ignoreCase = true))) {
                currentExtInf = null
                pendingUserAgent = null
                pendingReferer = null
                pendingCachingMs = null
                return@forEachLine
            }

            val urlHash = fnv1a64(url)
            // Duplicates are dropped before classification, so they do not advance any id counter.
            if (!seenUrlHashes.add(urlHash)) {
                currentExtInf = null
                pendingUserAgent = null
                pendingReferer = null
                pendingCachingMs = null
                return@forEachLine
            }

            val effectiveStreamUrl = when {
                pipeHeaders.isNotEmpty() -> "$url|$pipeHeaders"
                pendingUserAgent.isNullOrBlank() && pendingReferer.isNullOrBlank() && pendingCachingMs == null -> url
                else -> buildString {
                    append(url).append('|')
                    var hasHeader = false
                    if (!pendingUserAgent.isNullOrBlank()) {
                        append("User-Agent=").append(pendingUserAgent!!.trim())
                        hasHeader = true
                    }
                    if (!pendingReferer.isNullOrBlank()) {
                        if (hasHeader) append('&')
                        append("Referer=").append(pendingReferer!!.trim())
                        hasHeader = true
                    }
                    if (pendingCachingMs != null) {
                        if (hasHeader) append('&')
                        append("Caching=").append(pendingCachingMs)
                    }
                }
            }

            // A URL with no #EXTINF before it still becomes an entry, named "Canal" in the group
            // "Canais".
            val displayName = currentExtInf?.name ?: "Canal"
            val groupTitle = currentExtInf?.groupTitle?.takeIf { it.isNotBlank() } ?: "Canais"
            val logoUrl = currentExtInf?.tvgLogo
            val tvgId = currentExtInf?.tvgId

            val normGroup = groupTitle.lowercase(Locale.ROOT)
            // The query is removed so that "/a.m3u8?token=1" still counts as ending in .m3u8.
            val rawUrlLower = url.substringBefore("?").lowercase(Locale.ROOT)

            val hasSeriesPattern = SERIES_PATTERN.matcher(displayName).find() || ALT_SERIES_PATTERN.matcher(displayName).find()
            val isStreamUrl = rawUrlLower.endsWith(".m3u8") || rawUrlLower.endsWith(".ts") || rawUrlLower.endsWith(".mpd") ||
                rawUrlLower.contains("/live/") || rawUrlLower.contains("/restream/") || rawUrlLower.contains(":8080/live") ||
                rawUrlLower.startsWith("rtmp://") || rawUrlLower.startsWith("rtsp://")
            val isVodUrl = rawUrlLower.contains("/movie/") || rawUrlLower.contains("/movies/") || rawUrlLower.endsWith(".mp4") ||
                rawUrlLower.endsWith(".mkv") || rawUrlLower.endsWith(".avi")
            val isSeriesUrl = rawUrlLower.contains("/series/") || rawUrlLower.contains("/serie/")
            val looksLikeLiveGroup = LIVE_KEYWORDS.any { normGroup.contains(it) }

            // Caminhos /series/ e de VOD decidem sozinhos; nome e grupo só valem para URLs que não são de transmissão ao vivo
            val classifiedAsSeries = (hasSeriesPattern && !isStreamUrl) || isSeriesUrl ||
                (!looksLikeLiveGroup && SERIES_KEYWORDS.any { normGroup.contains(it) } && !isStreamUrl && !isVodUrl)
            val classifiedAsMovie = isVodUrl ||
                (!looksLikeLiveGroup && MOVIE_KEYWORDS.any { normGroup.contains(it) } && !isStreamUrl)

            when {
                classifiedAsSeries -> {
                    val (seriesTitle, season, episode) = extractSeriesMetadata(displayName)
                    // Episodes group under the lowercased, cleaned title, so "Show HD S01E01" and
                    // "show S01E02" share the key "show". The first entry seen fixes the series'
                    // id, poster and category.
                    val key = seriesTitle.lowercase(Locale.ROOT)
                    val builder = seriesMap.getOrPut(key) {
                        SeriesBuilder("${playlistId}_s_${seriesCounter++}", seriesTitle, logoUrl, groupTitle)
                    }

                    // Past the cap the episode is not stored, but its index line below is still
                    // written. That line is keyed by the series title, so every episode of a show
                    // shares one search key, with season and episode in their own columns.
                    if (builder.totalEpisodes < MAX_ROOM_EPISODES_PER_SERIES) {
                        val episodeItem = EpisodeItem(
                            id = "${builder.id}_e_${builder.totalEpisodes}",
                            seriesId = builder.id,
                            title = "Episódio $episode",
                            seasonNum = season,
                            episodeNum = episode,
                            streamUrl = effectiveStreamUrl
                        )
                        builder.addEpisode(episodeItem)
                    }
                    
                    // Escreve a linha no indice
                    writeIndexLine(
                        writer = indexWriter,
                        rawTitle = displayName,
                        baseTitleForNorm = seriesTitle,
                        year = REGEX_YEAR.find(displayName)?.value,
                        imdbId = extractImdbId(tvgId, displayName),
                        groupTitle = groupTitle,
                        seasonNum = season,
                        episodeNum = episode,
                        streamUrl = effectiveStreamUrl
                    )
                }

                classifiedAsMovie -> {
                    val cleanMovieTitle = cleanName(displayName)
                    // The first year-like word is stored on the movie and in the index's year
                    // column, while the index key is built with years blanked out. "Filme 2019 HD"
                    // indexes as "filme" with year 2019.
                    val year = REGEX_YEAR.find(displayName)?.value
                    val movieItem = MovieItem(
                        id = "${playlistId}_m_${movieCounter++}",
                        playlistId = playlistId,
                        name = cleanMovieTitle,
                        streamUrl = effectiveStreamUrl,
                        posterUrl = logoUrl,
                        category = groupTitle,
                        year = year
                    )
                    movies.add(movieItem)

                    // Escreve a linha no indice
                    writeIndexLine(
                        writer = indexWriter,
                        rawTitle = displayName,
                        baseTitleForNorm = REGEX_YEAR.replace(displayName, " "),
                        year = year,
                        imdbId = extractImdbId(tvgId, displayName),
                        groupTitle = groupTitle,
                        seasonNum = null,
                        episodeNum = null,
                        streamUrl = effectiveStreamUrl
                    )
                }

                else -> {
                    // Live entries have no year column and are indexed under the uncleaned display
                    // name; normalizeTitleForSearch removes the quality tags from it later.
                    val liveChannel = LiveChannel(
                        id = "${playlistId}_c_${channelCounter++}",
                        playlistId = playlistId,
                        name = cleanName(displayName),
                        streamUrl = effectiveStreamUrl,
                        logoUrl = logoUrl,
                        category = groupTitle,
                        tvgId = tvgId
                    )
                    channels.add(liveChannel)

                    // Escreve a linha no indice
                    writeIndexLine(
                        writer = indexWriter,
                        rawTitle = displayName,
                        baseTitleForNorm = displayName,
                        year = null,
                        imdbId = extractImdbId(tvgId, displayName),
                        groupTitle = groupTitle,
                        seasonNum = null,
                        episodeNum = null,
                        streamUrl = effectiveStreamUrl
                    )
                }
            }

            // Reset after every accepted entry so that one entry's headers never carry over to the
            // next URL.
            currentExtInf = null
            pendingUserAgent = null
            pendingReferer = null
            pendingCachingMs = null
        }

        // Series are built only now, after all lines are read, because episodes of one show may be
        // scattered through the playlist.
        return M3UParseResult(
            channels = channels,
            movies = movies,
            series = seriesMap.values.map { it.build(playlistId) }
        )
    }

    /**
     * FNV-1a over the URL's UTF-16 chars: starting from the 64-bit offset basis, each char is
     * XORed in and then multiplied by the 64-bit prime. Long multiplication wraps on overflow, as
     * the algorithm expects.
     */
    private fun fnv1a64(input: String): Long {
        var hash = -3750763034362895579L
        input.forEach { char ->
            hash = hash xor char.code.toLong()
            hash *= 1099511628211L
        }
        return hash
    }

    /**
     * tvg-id wins over the title, and the result is lowercased, so "TT1234567" in tvg-id gives
     * "tt1234567". Returns null when neither contains an id.
     */
    private fun extractImdbId(tvgId: String?, displayTitle: String): String? {
        var id: String? = null
        if (!tvgId.isNullOrBlank()) id = REGEX_IMDB_ID.find(tvgId)?.value
        if (id == null) id = REGEX_IMDB_ID.find(displayTitle)?.value
        return id?.lowercase(Locale.ROOT)
    }

    // ── Escrita de indice ─────────────────────────────────────────────────────

    private fun sanitizeField(value: String?): String {
        // Tabs and line breaks would split the TSV row, so they become spaces. Null and empty
        // values both give an empty column.
        if (value.isNullOrEmpty()) return ""
        return value
            .replace('\t', ' ')
            .replace('\n', ' ')
            .replace('\r', ' ')
            .trim()
    }

    /**
     * Appends one TSV row, or does nothing when no writer was passed. A row with neither a search
     * key nor an IMDb id is skipped, for example a title made only of non-Latin letters with no tt
     * id.
     */
    private fun writeIndexLine(
        writer: BufferedWriter?,
        rawTitle: String,
        baseTitleForNorm: String,
        year: String?,
        imdbId: String?,
        groupTitle: String?,
        seasonNum: Int?,
        episodeNum: Int?,
        streamUrl: String?
    ) {
        if (writer == null) return
        val normalized = normalizeTitleForSearch(baseTitleForNorm)
        if (normalized.isEmpty() && imdbId == null) return
        // Formato TSV: normTitle \t rawTitle \t year \t imdbId \t groupTitle \t seasonNum \t episodeNum \t streamUrl
        writer.append(normalized)
        writer.append('\t').append(sanitizeField(rawTitle))
        // Year and IMDb id come from digit-only regexes and cannot hold tabs. The normalized key
        // needs no sanitizing either, because all its whitespace was collapsed to single spaces.
        writer.append('\t').append(year ?: "")
        writer.append('\t').append(imdbId ?: "")
        writer.append('\t').append(sanitizeField(groupTitle))
        writer.append('\t').append(seasonNum?.toString() ?: "")
        writer.append('\t').append(episodeNum?.toString() ?: "")
        writer.append('\t').append(sanitizeField(streamUrl))
        writer.newLine()
    }

    /**
     * Builds the search key: accents are removed via NFD, bracketed parts and noise tags are
     * dropped, the text is lowercased, everything other than a–z and 0–9 becomes a space, and runs
     * of spaces collapse. "Ação (2020) [4K] Dublado" becomes "acao".
     */
    fun normalizeTitleForSearch(rawTitle: String): String {
        if (rawTitle.isBlank()) return ""
        val decomposed = Normalizer.normalize(rawTitle, Normalizer.Form.NFD)
        val withoutAccents = REGEX_DIACRITICS.replace(decomposed, "")
        return withoutAccents
            .replace(REGEX_BRACKETS, " ")
            .replace(REGEX_NOISE_TAGS, " ")
            .lowercase(Locale.ROOT)
            .replace(REGEX_NON_ALPHANUM, " ")
            .replace(REGEX_MULTI_SPACE, " ")
            .trim()
    }

    /**
     * Splits at the last comma: the text after it is the name, and the text between "#EXTINF:" (8
     * chars) and the comma holds the attributes. "#EXTINF:-1 tvg-logo="l.png"
     * group-title="News",News 24" gives name "News 24", logo "l.png" and group "News". An empty
     * name falls back to tvg-name, then to "Canal".
     */
    private fun parseExtInf(line: String): ExtInfData {
        val commaIdx = line.lastIndexOf(',')
        val rawName = if (commaIdx != -1) line.substring(commaIdx + 1).trim() else ""
        val attributesPart = if (commaIdx != -1 && commaIdx > 8) {
            line.substring(8, commaIdx)
        } else if (line.length > 8) {
            line.substring(8)
        } else ""
        val tvgId = extractAttr(attributesPart, "tvg-id")
        val tvgName = extractAttr(attributesPart, "tvg-name")
        // Each field prefers its first key: tvg-logo over logo, group-title over group, user-agent
        // over http-user-agent.
        val tvgLogo = extractAttr(attributesPart, "tvg-logo") ?: extractAttr(attributesPart, "logo")
        val groupTitle = extractAttr(attributesPart, "group-title") ?: extractAttr(attributesPart, "group")
        val userAgent = extractAttr(attributesPart, "user-agent") ?: extractAttr(attributesPart, "http-user-agent")
        val referer = extractAttr(attributesPart, "referer") ?: extractAttr(attributesPart, "http-referrer") ?: extractAttr(attributesPart, "http-referer")
        val displayName = rawName.ifEmpty { tvgName ?: "Canal" }
        return ExtInfData(displayName, tvgId, tvgLogo, groupTitle, userAgent, referer)
    }

    /**
     * Tries the quoted form first, so key="a b" yields "a b". Only then does it try the unquoted
     * form, which stops at whitespace, comma or quote. The first occurrence in the line wins, and
     * keys absent from ATTR_PATTERNS are compiled on every call.
     */
    private fun extractAttr(attrs: String, key: String): String? {
        if (attrs.isEmpty()) return null
        val (quotedPattern, unquotedPattern) = ATTR_PATTERNS[key] ?: (
                Pattern.compile("$key=[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE) to
                        Pattern.compile("$key=([^\\s,\"']+)", Pattern.CASE_INSENSITIVE)
                )
        val quoted = quotedPattern.matcher(attrs)
        if (quoted.find()) return quoted.group(1)?.trim()
        val unquoted = unquotedPattern.matcher(attrs)
        if (unquoted.find()) return unquoted.group(1)?.trim()
        return null
    }

    /**
     * Returns the cleaned title, season and episode, trying SERIES_PATTERN before the "NxM" form.
     * The title is the text before the match, or the whole name when the marker comes first.
     * Without any marker, as for a series chosen by URL or group, both numbers default to 1;
     * "Breaking Bad S02E05" gives ("Breaking Bad", 2, 5).
     */
    private fun extractSeriesMetadata(name: String): Triple<String, Int, Int> {
        val m = SERIES_PATTERN.matcher(name)
        if (m.find()) {
            val season = m.group(1)?.toIntOrNull() ?: 1
            val episode = m.group(2)?.toIntOrNull() ?: 1
            val title = name.substring(0, m.start()).trim().ifEmpty { name }
            return Triple(cleanName(title), season, episode)
        }
        val altM = ALT_SERIES_PATTERN.matcher(name)
        if (altM.find()) {
            val season = altM.group(1)?.toIntOrNull() ?: 1
            val episode = altM.group(2)?.toIntOrNull() ?: 1
            val title = name.substring(0, altM.start()).trim().ifEmpty { name }
            return Triple(cleanName(title), season, episode)
        }
        return Triple(cleanName(name), 1, 1)
    }

    /**
     * Removes quality words and trims. If nothing is left, the trimmed original is kept, so "HD"
     * stays "HD".
     */
    private fun cleanName(raw: String): String =
        raw.replace(CLEAN_NAME_REGEX, "")
            .trim()
            .ifEmpty { raw.trim() }

    /**
     * Attributes of one #EXTINF line; name already has its tvg-name and "Canal" fallbacks applied.
     */
    private data class ExtInfData(
        val name: String,
        val tvgId: String?,
        val tvgLogo: String?,
        val groupTitle: String?,
        val userAgent: String? = null,
        val referer: String? = null
    )

    /**
     * Collects one show's episodes by season during the parse; build turns them into sorted
     * SeasonItem lists.
     */
    private class SeriesBuilder(
        val id: String,
        val name: String,
        val posterUrl: String?,
        val category: String
    ) {
        /**
         * Insertion-ordered, but build sorts the seasons itself.
         */
        val seasonsMap = mutableMapOf<Int, MutableList<EpisodeItem>>()
        /**
         * Only addEpisode changes it. It drives both the cap check and episode ids like
         * "p1_s_0_e_12".
         */
        var totalEpisodes = 0
            private set

        fun addEpisode(ep: EpisodeItem) {
            seasonsMap.getOrPut(ep.seasonNum) { mutableListOf() }.add(ep)
            totalEpisodes++
        }

        /**
         * Sorts seasons ascending and episodes ascending by number. The sort is stable, so two
         * entries with the same number keep playlist order. Each season is titled "Temporada N".
         */
        fun build(playlistId: String): SeriesItem {
            val seasons = seasonsMap.entries
                .sortedBy { it.key }
                .map { (num, eps) ->
                    SeasonItem(num, "Temporada $num", eps.sortedBy { it.episodeNum })
                }
            return SeriesItem(id, playlistId, name, posterUrl, category, seasons = seasons)
        }
    }
}
