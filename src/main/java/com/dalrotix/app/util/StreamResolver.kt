/*
 * Resolves playable stream sources for a movie or episode from configured add-ons, custom JSON
 * endpoints and player_api.php servers, and turns provider results into StreamSource rows.
 * getConfiguredAddons gathers add-on URLs from the synced JSON and several SharedPreferences keys.
 * getAddonCapabilities reads each add-on's manifest and caches what it supports for thirty
 * minutes. Every network read goes through fetchHttpText, which returns null on any error or
 * non-2xx status, so callers treat a failure the same as an empty answer. Parsed JSON flows
 * through collectStreamsFromJsonObject and extractQualityBadge, which share a caller-owned
 * seenUrls set so each URL is emitted once per resolution.
 */
package com.dalrotix.app.util

import android.content.Context
import android.util.Log
import com.dalrotix.app.data.model.MediaStreamItem
import com.dalrotix.app.data.ranking.SourceRankerAdapter
import com.dalrotix.app.data.repository.GlobalAddonSyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * A singleton, so every map below is process-wide and shared by all callers and coroutines;
 * ConcurrentHashMap keeps single reads and writes consistent across threads.
 */
object StreamResolver {
    private const val TAG = "StreamResolver"
    private const val PREFS_NAME = "dalrotix_prefs"
    private const val KEY_ACTIVE_ADDON_URL = "dalrotix_active_addon_url"
    /**
     * 5 × 60,000 = 300,000 ms, five minutes.
     */
    private const val CACHE_TTL_MS = 5L * 60_000L
    /**
     * 10 × 60,000 = 600,000 ms, ten minutes.
     */
    private const val RESOLVED_CACHE_TTL_MS = 10L * 60_000L
    /**
     * 30 × 60,000 = 1,800,000 ms; getAddonCapabilities reuses an entry while now minus its
     * fetchedAt is below this.
     */
    private const val CAPABILITIES_TTL_MS = 30L * 60_000L
    /**
     * Internal, so other code in the module reads and writes it directly; clearResolvedCache
     * empties it.
     */
    internal val resolvedStreamsMemoryCache = ConcurrentHashMap<String, Pair<Long, List<StreamSource>>>()
    /**
     * Keyed by the add-on base URL lowercased with Locale.ROOT. Every return path of
     * getAddonCapabilities writes here, fallbacks included, so a failed manifest fetch is also
     * remembered for thirty minutes.
     */
    private val addonCapabilitiesCache = ConcurrentHashMap<String, AddonCapabilities>()
    /**
     * Internal and shared like the other caches; emptied by clearResolvedCache.
     */
    internal val customJsonCache = ConcurrentHashMap<String, Pair<Long, String>>()

    /** Streams of the add-on that answered first, by its base URL. */
    internal val addonCache = ConcurrentHashMap<String, Pair<String, List<StreamSource>>>()

    /**
     * Empties three caches; addonCache is not touched here, so its entries outlive this call.
     */
    fun clearResolvedCache() {
        resolvedStreamsMemoryCache.clear()
        addonCapabilitiesCache.clear()
        customJsonCache.clear()
    }

    /**
     * A plain substring test on the lowercased concatenation of URL and name, so a marker in
     * either one matches; with the default empty name, only the URL is checked.
     */
    fun isKnownTvOnlyAddon(addonUrl: String, addonName: String = ""): Boolean {
        val target = "$addonUrl $addonName".lowercase()
        return target.contains("minhatv") || 
               target.contains("frostview.cloutteam.com") || 
               target.contains("fenixtv.fenixhub.online")
    }

    /**
     * Order matters: the cache comes first, then the fixed TV-only markers, then the fixed markers
     * that turn off TMDB ids, then the manifest fetch, and finally permissive defaults. The first
     * step that gives an answer wins, and every step after the cache stores its result.
     */
    internal fun getAddonCapabilities(addonBase: String, addonName: String): AddonCapabilities {
        val baseLower = addonBase.lowercase(Locale.ROOT)
        val now = System.currentTimeMillis()
        val cached = addonCapabilitiesCache[baseLower]
        // Expiry example: an entry fetched at time 0 is reused at 1,799,999 ms and refetched at
        // 1,800,000 ms.
        if (cached != null && now - cached.fetchedAt < CAPABILITIES_TTL_MS) {
            return cached
        }

        // 1. Instant heuristic shortcut for TV-only playlists
        if (isKnownTvOnlyAddon(addonBase, addonName)) {
            // All four flags are false, so the add-on is treated as offering no movie or series
            // streams; caching this skips the network for the next thirty minutes.
            return AddonCapabilities(
                supportsMovie = false,
                supportsSeries = false,
                supportsImdb = false,
                supportsTmdb = false,
                fetchedAt = now
            ).also { addonCapabilitiesCache[baseLower] = it }
        }

        // 2. Known domains that get TMDB ids disabled
        val target = "$addonBase $addonName".lowercase()
        // A second fixed set of markers gets full support except TMDB ids, with no manifest
        // request.
        if (target.contains("froststream.cloutteam.com") || target.contains("fenixflix.fenixhub.online")) {
            return AddonCapabilities(
                supportsMovie = true,
                supportsSeries = true,
                supportsImdb = true,
                supportsTmdb = false,
                fetchedAt = now
            ).also { addonCapabilitiesCache[baseLower] = it }
        }

        // 3. Normal fetch manifest in 3.5 seconds if any other custom addon url is supplied
        try {
            // The read timeout is 3500 ms, and the connect timeout defaults to min(3500, 6000) =
            // 3500 ms. addonBase is expected without a trailing slash, or the path gets a double
            // slash.
            val manifestText = fetchHttpText("$addonBase/manifest.json", 3500)
            // A null or blank body skips parsing and falls through to the permissive defaults
            // below.
            if (!manifestText.isNullOrBlank()) {
                val manifest = JSONObject(manifestText)
                
                // Types and id prefixes from the top level and from every "stream" resource are
                // merged into one list each, all lowercased, so the checks below are
                // case-insensitive.
                val typesList = mutableListOf<String>()
                val prefixesList = mutableListOf<String>()

                // Read general types
                manifest.optJSONArray("types")?.let { arr ->
                    for (i in 0 until arr.length()) typesList.add(arr.optString(i).lowercase())
                }
                // A missing array is skipped through the safe call, leaving the list unchanged.
                manifest.optJSONArray("idPrefixes")?.let { arr ->
                    for (i in 0 until arr.length()) prefixesList.add(arr.optString(i).lowercase())
                }

                // Check resources for stream-specific types
                val resources = manifest.optJSONArray("resources")
                // Resources listed as plain strings instead of objects give null from
                // optJSONObject and are skipped, so they add no types or prefixes.
                if (resources != null) {
                    for (i in 0 until resources.length()) {
                        val res = resources.optJSONObject(i) ?: continue
                        // Only resources named exactly "stream" (case-sensitive) add their types
                        // and prefixes.
                        if (res.optString("name") == "stream") {
                            res.optJSONArray("types")?.let { arr ->
                                for (j in 0 until arr.length()) typesList.add(arr.optString(j).lowercase())
                            }
                            res.optJSONArray("idPrefixes")?.let { arr ->
                                for (j in 0 until arr.length()) prefixesList.add(arr.optString(j).lowercase())
                            }
                        }
                    }
                }

                // An empty type list means no restriction. Example: types ["series"] gives movie
                // false and series true; no types at all gives both true.
                val hasMovieType = typesList.isEmpty() || typesList.contains("movie") || typesList.contains("vod")
                val hasSeriesType = typesList.isEmpty() || typesList.contains("series") || typesList.contains("tv") || typesList.contains("tv_series") || typesList.contains("anime")
                
                // An empty prefix list allows both id kinds. Example: prefixes ["tmdb:"] gives
                // IMDb false and TMDB true; ["tt"] gives IMDb true and TMDB false.
                val supportsImdb = prefixesList.isEmpty() || prefixesList.any { it.startsWith("tt") }
                val supportsTmdb = prefixesList.isEmpty() || prefixesList.any { it.startsWith("tmdb") }

                // This result is cached under the lowercased base even if its flags are all false.
                return AddonCapabilities(
                    supportsMovie = hasMovieType,
                    supportsSeries = hasSeriesType,
                    supportsImdb = supportsImdb,
                    supportsTmdb = supportsTmdb,
                    fetchedAt = now
                ).also { addonCapabilitiesCache[baseLower] = it }
            }
        } catch (e: Exception) {
            // Ignora as exceções 404 / Timeout / JSON Inválido
        }

        // 4. Permissive defaults when the manifest is missing or invalid
        return AddonCapabilities(
            supportsMovie = true,
            supportsSeries = true,
            supportsImdb = true,
            supportsTmdb = true,
            fetchedAt = now
        ).also { addonCapabilitiesCache[baseLower] = it }
    }

    /**
     * Runs on the IO dispatcher because it reads SharedPreferences and calls the sync manager.
     * Sources are read in a fixed order (synced JSON, active add-on, the comma list, then two
     * single keys), and the first occurrence of a URL fixes its position in the result. Each
     * result pair is a display label first and the URL second.
     */
    suspend fun getConfiguredAddons(context: Context): List<Pair<String, String>> = withContext(Dispatchers.IO) {
        // addons keeps insertion order and seen only deduplicates; both hold the normalized form.
        val addons = mutableListOf<String>()
        val seen = mutableSetOf<String>()

        fun addIfNew(url: String?) {
            if (url.isNullOrBlank()) return
            val normalized = url.trim().removeSuffix("/")
            if (seen.add(normalized)) {
                addons.add(normalized)
            }
        }

        // Synced entries are added first, so they come ahead of every preference-based URL.
        val syncedAddonsJson = GlobalAddonSyncManager.fetchGlobalJson(context)
        if (!syncedAddonsJson.isNullOrBlank()) {
            try {
                // A parse error part-way through ends this loop, but entries already passed to
                // addIfNew stay in the list.
                val jsonArray = JSONArray(syncedAddonsJson)
                for (i in 0 until jsonArray.length()) {
                    val entry = jsonArray.optJSONObject(i)
                    // A missing isEnabled counts as enabled; only an explicit false skips the
                    // entry.
                    if (entry != null && (entry.optBoolean("isEnabled", true))) {
                        var urlVal = entry.optString("urlOrPayload")
                        // Also guards the literal text "null", which can reach this point when the
                        // field held JSON null.
                        if (urlVal.equals("null", ignoreCase = true) || urlVal.isBlank()) {
                            // Falls back to the normalized "url" field, and then to the raw "url"
                            // if normalizing gave a blank string.
                            urlVal = GlobalAddonSyncManager.normalizeManifestUrl(entry.optString("url", ""))
                        }
                        if (urlVal.isBlank()) {
                            urlVal = entry.optString("url", "")
                        }
                        addIfNew(urlVal)
                    }
                }
            } catch (_: Exception) {}
        }

        // getActiveAddonUrl may also remove the stored value when that add-on is disabled, so this
        // read can change preferences.
        addIfNew(getActiveAddonUrl(context))

        // A comma-separated list; the trim in addIfNew absorbs spaces after commas, and empty
        // pieces are dropped.
        context.getSharedPreferences("Aplicativo", Context.MODE_PRIVATE)
            .getString("addons_address", null)
            ?.split(",")
            ?.forEach { addIfNew(it) }

        // Two more single keys from another preferences file are read last.
        addIfNew(context.getSharedPreferences("DalroTix", Context.MODE_PRIVATE).getString("stremio_addon_url", null))
        addIfNew(context.getSharedPreferences("DalroTix", Context.MODE_PRIVATE).getString("user_stremio_url", null))

        addons.map { url ->
            val host = try {
                java.net.URL(url).host.removePrefix("www.")
            } catch (_: Exception) {
                "Fonte IPTV"
            }
            host to url
        }
    }

    /**
     * Runs the full collection, sync fetch included, just to test for emptiness.
     */
    suspend fun hasConfiguredAddon(context: Context): Boolean {
        return getConfiguredAddons(context).isNotEmpty()
    }

    /**
     * Adds request headers using the "url|Key=Value&Key=Value" suffix form. Blank URLs, magnet
     * links and URLs that already contain "|" are returned unchanged, so headers are never
     * attached twice.
     */
    internal fun attachStreamHeadersIfNeeded(rawUrl: String, stream: JSONObject?): String {
        if (rawUrl.isBlank() || rawUrl.startsWith("magnet:", ignoreCase = true) || rawUrl.contains("|")) {
            return rawUrl
        }

        // Headers are read from behaviorHints.proxyHeaders.request; any missing level gives null
        // and no headers.
        val headers = stream?.optJSONObject("behaviorHints")
            ?.optJSONObject("proxyHeaders")
            ?.optJSONObject("request")

        var referer: String? = null
        var userAgent: String? = null

        // Header names match case-insensitively, and "referer" and "referrer" both count. Empty
        // values are ignored, and if a header repeats, the later key in iteration order wins.
        headers?.keys()?.forEach { key ->
            val value = headers.optString(key, "").trim()
            if (value.isNotEmpty()) {
                when (key.lowercase()) {
                    "referer", "referrer" -> referer = value
                    "user-agent" -> userAgent = value
                }
            }
        }

        // Only when no referer header was supplied, URLs containing certain fixed host markers get
        // a fixed referer, chosen by the first branch whose markers match.
        if (referer.isNullOrBlank()) {
            val urlLower = rawUrl.lowercase()
            when {
                urlLower.contains("imgcdn.kim") ||
                    urlLower.contains("freecdn") ||
                    urlLower.contains("net52.cc") ||
                    urlLower.contains("netmirror") -> referer = "https://net52.cc/"
                urlLower.contains("embedplayer2.xyz") ||
                    urlLower.contains("comprarebom.xyz") ||
                    urlLower.contains("dadinhodetapioca.fun") -> referer = "https://saimo-tv.pages.dev/"
            }
        }

        // Referer always comes before User-Agent in the suffix.
        val suffixParts = mutableListOf<String>()
        if (!referer.isNullOrBlank()) {
            suffixParts.add("Referer=$referer")
        }
        if (!userAgent.isNullOrBlank()) {
            suffixParts.add("User-Agent=$userAgent")
        }

        return if (suffixParts.isEmpty()) rawUrl else "$rawUrl|${suffixParts.joinToString("&")}"
    }

    /**
     * Queries one add-on's stream endpoint, trying candidate ids in order and returning as soon as
     * one id yields at least one stream. Returns an empty list when none do.
     */
    private suspend fun resolveStreamsFromStremioAddon(
        addonName: String,
        addonUrl: String,
        imdbId: String?,
        tmdbId: Int?,
        title: String,
        isTv: Boolean,
        seasonNum: Int?,
        episodeNum: Int?,
        stremioType: String? = null,
        stremioId: String? = null,
        supportsEpisodeIds: Boolean = false,
        ignoreCapabilities: Boolean = false
    ): List<StreamSource> = withContext(Dispatchers.IO) {
        val streams = mutableListOf<StreamSource>()
        val addonBase = addonUrl.trim().removeSuffix("/").removeSuffix("/manifest.json")

        // stremioType and stremioId, when given, replace the derived type and id.
        val targetType = stremioType ?: if (isTv) "series" else "movie"
        // When the derived id is for an episode it has the form "<imdb>:<season>:<episode>", for
        // example "tt123:2:5"; with no imdbId it becomes ":2:5".
        val targetId = stremioId ?: if (isTv && seasonNum != null && episodeNum != null) {
            if (supportsEpisodeIds) {
                "imdb_key_placeholder:$seasonNum:$episodeNum"
            } else {
                "${imdbId ?: ""}:$seasonNum:$episodeNum"
            }
        } else {
            imdbId ?: ""
        }

        try {
            // BULLETPROOF PREFIX MATCHING & AS-IS IMDB STRATEGY
            val idsToFetch = mutableListOf<String>()
            // Candidate order is the target id, then the bare IMDb id, then the IMDb id with its
            // "tt" prefix flipped, skipping duplicates. Example: a movie with "tt0111" tries
            // ["tt0111", "0111"]; season 1 episode 2 of the same title tries ["tt0111:1:2",
            // "tt0111", "0111"].
            val cleanId = targetId.trim()
            val cleanImdb = imdbId?.trim() ?: ""

            if (cleanId.isNotBlank() && !idsToFetch.contains(cleanId)) {
                idsToFetch.add(cleanId)
            }
            
            if (cleanImdb.isNotBlank()) {
                // DIRETRIZ 1: Injeção As-Is. Repassa o IMDb original (preservando tt) como parâmetro absoluto primário!
                if (!idsToFetch.contains(cleanImdb)) {
                    idsToFetch.add(cleanImdb)
                }
                
                // DIRETRIZ 2: Geração do Fallback Alternativo (inverte o prefixo tt)
                val alternativeId = if (cleanImdb.startsWith("tt")) cleanImdb.drop(2) else "tt$cleanImdb"
                if (!idsToFetch.contains(alternativeId)) {
                    idsToFetch.add(alternativeId)
                }
            }
            
            // When both ids are blank, targetId is still added, so one request is made even with
            // an empty id.
            if (idsToFetch.isEmpty()) {
                idsToFetch.add(targetId)
            }

            for (currentId in idsToFetch) {
                // Encoding turns ":" into "%3A", so episode ids travel inside one path segment.
                val encodedId = java.net.URLEncoder.encode(currentId, "UTF-8")
                val fullUrl = "$addonBase/stream/${targetType}/${encodedId}.json"

                // Uses the default timeouts of 3800 ms for both connecting and reading.
                val responseText = fetchHttpText(fullUrl)
                if (responseText.isNullOrBlank()) continue

                // A body that is not valid JSON throws here, and the outer catch ends the whole
                // loop, so later candidate ids are not tried; any streams already collected are
                // returned.
                val json = JSONObject(responseText)
                val streamsArray = json.optJSONArray("streams") ?: continue

                for (i in 0 until streamsArray.length()) {
                    val stream = streamsArray.optJSONObject(i) ?: continue
                    
                    val name = stream.optString("name", "") ?: ""
                    val title_info = stream.optString("title", "") ?: ""
                    val desc_info = stream.optString("description", "") ?: ""
                    val tag_info = stream.optString("tag", "") ?: ""
                    
                    val combinedMeta = "$name $title_info $desc_info $tag_info"

                    val infoHash = stream.optString("infoHash", "")
                    val streamUrlDirect = stream.optString("url", "")

                    // An infoHash takes precedence over a url. It becomes a magnet link carrying
                    // the URL-encoded stream title as dn and a fixed set of tracker parameters.
                    val resolvedUrl = if (infoHash.isNotBlank()) {
                        val encodedTitle = java.net.URLEncoder.encode(title_info, "UTF-8")
                        val webTorrentTrackers = "tracker=wss://tracker.webtorrent.dev&tracker=wss://tracker.openwebtorrent.com&tracker=wss://tracker.btorrent.xyz&tracker=udp://tracker.opentrackr.org:1337/announce&tracker=udp://open.demonii.com:1337/announce&tracker=udp://open.stealth.si:80/announce&tracker=udp://exodus.desync.com:6969/announce"
                        "magnet:?xt=urn:btih:$infoHash&dn=$encodedTitle&$webTorrentTrackers"
                    } else if (streamUrlDirect.isNotBlank()) {
                        // Direct URLs pick up any proxy headers from the same stream object.
                        attachStreamHeadersIfNeeded(streamUrlDirect, stream)
                    } else {
                        // A stream with neither an infoHash nor a url is skipped.
                        continue
                    }

                    // The id combines the add-on name with spaces replaced, the position of the id
                    // in idsToFetch and the stream index. Example: add-on "My Addon", second
                    // candidate id, stream 3 gives "stremio_My_Addon_folder_1_3".
                    streams.add(
                        StreamSource(
                            id = "stremio_${addonName.replace(" ", "_")}_folder_${idsToFetch.indexOf(currentId)}_$i",
                            tmdbId = tmdbId?.toString(),
                            title = "$addonName: $name $title_info".trim(),
                            year = null,
                            type = if (isTv) "series" else "movie",
                            streamUrl = resolvedUrl,
                            quality = extractQualityBadge(combinedMeta, "HD"),
                            format = if (infoHash.isNotBlank()) "torrent" else "mp4",
                            name = addonName,
                            details = combinedMeta.trim()
                        )
                    )
                }

                // Returning on the first id that produced streams avoids extra requests for the
                // other id variants.
                if (streams.isNotEmpty()) {
                    return@withContext streams
                }
            }
        } catch (e: Exception) {
            // Any failure is logged with the add-on name, and whatever was collected before it is
            // returned.
            Log.w(TAG, "Erro ao resolver stream custom do addon '$addonName': ${e.message}")
        }

        return@withContext streams
    }

    /**
     * Resolution happens in three stages. A link that looks like a direct video or magnet is
     * returned as-is. Otherwise a series of candidate JSON URLs is probed until one yields
     * streams. If nothing is found and the link carries username=/password= query parameters, a
     * player_api.php lookup is made.
     */
    private suspend fun resolveStreamsFromCustomJson(
        addonName: String,
        streamsLink: String,
        imdbId: String?,
        numericTmdbId: Int?,
        title: String,
        releaseYear: String,
        isTvEpisode: Boolean,
        seasonNum: Int?,
        episodeNum: Int?
    ): List<StreamSource> = withContext(Dispatchers.IO) {
        // With no TMDB id this is the empty string, so id-based candidates end in "/.json".
        val tmdbId = numericTmdbId?.toString().orEmpty()
        val cleanedUrl = streamsLink.trim()
        // A blank link returns an empty list without any request.
        if (cleanedUrl.isEmpty()) return@withContext listOf()

        // Se já for um vídeo direto (.mp4, .mkv, .m3u8) ou link magnet, atira de volta como stream direto imediato
        val isDirectVideoFile = cleanedUrl.contains(".mp4", ignoreCase = true) ||
                                cleanedUrl.contains(".mkv", ignoreCase = true) ||
                                cleanedUrl.contains(".m3u8", ignoreCase = true) ||
                                cleanedUrl.startsWith("magnet:", ignoreCase = true) ||
                                (streamsLink.endsWith(".mp4") && streamsLink.length > 10)

        // The match is a substring test, so ".mp4" anywhere, query string included, counts. The
        // link becomes a single source with id "<tmdb>_json_direct" and no network call.
        if (isDirectVideoFile) {
            return@withContext listOf(
                StreamSource(
                    id = "${tmdbId}_json_direct",
                    tmdbId = tmdbId,
                    title = title,
                    year = releaseYear.toIntOrNull(),
                    type = if (isTvEpisode) "series" else "movie",
                    streamUrl = cleanedUrl,
                    quality = extractQualityBadge(title, "HD"),
                    format = "mp4",
                    name = addonName,
                    details = title
                )
            )
        }

        // seenUrls is shared across every candidate URL so duplicates are dropped between them;
        // indexCounter keeps ids from different payloads apart.
        val allStreams = mutableListOf<StreamSource>()
        val seenUrls = mutableSetOf<String>()
        var indexCounter = 0

        // Montagem automatizada da chave JSON caso seja informado um caminho base terminado em barra
        val baseUrl = if (cleanedUrl.endsWith("/")) cleanedUrl else "$cleanedUrl/"

        // Probing order is the base itself, then the generic paths, then the type-specific ones
        // added below.
        val fallbackUrls = mutableListOf(
            baseUrl,
            "${baseUrl}api/streams.json",
            "${baseUrl}stream.json",
            "${baseUrl}${tmdbId}.json"
        )

        // Auto-discovery profundo da API Netflix/Redecanais/Canais
        if (isTvEpisode && seasonNum != null) {
            // Example: season 2 with TMDB id 1399 probes "<base>api/episode/2/1399.json" first
            // among these.
            fallbackUrls.add("${baseUrl}api/episode/${seasonNum}/${tmdbId}.json")
            fallbackUrls.add("${baseUrl}api/epis/${seasonNum}/${tmdbId}.json")
            fallbackUrls.add("${baseUrl}api/category/${tmdbId}.json")
            fallbackUrls.add("${baseUrl}category/api/${tmdbId}.json")
        } else {
            fallbackUrls.add("${baseUrl}api/filmes/${tmdbId}.json")
            fallbackUrls.add("${baseUrl}api/movie/${tmdbId}.json")
            fallbackUrls.add("${baseUrl}serie/api/${tmdbId}.json")
        }

        // Each candidate is fetched in turn, and the loop stops at the first one that yields any
        // stream; exceptions move on to the next candidate.
        for (url in fallbackUrls) {
            try {
                val jsonText = fetchHttpText(url) ?: continue
                // Bodies that, after leading whitespace, do not start with "{" or "[" (an HTML
                // page, for example) are skipped.
                if (!jsonText.trimStart().startsWith("{") && !jsonText.trimStart().startsWith("[")) continue

                val extracted = mutableListOf<StreamSource>()
                
                // An array gets up to three tries: every object that has a "streams" array, then
                // the first object with a direct link, then one object chosen by episode tag or
                // position.
                if (jsonText.trimStart().startsWith("[")) {
                    try {
                        val arr = JSONArray(jsonText)
                        var hasFoundStreams = false
                        // Each object with a "streams" array is collected under its own
                        // indexCounter value.
                        for (i in 0 until arr.length()) {
                            val item = arr.optJSONObject(i) ?: continue
                            val streamsArr = item.optJSONArray("streams")
                            if (streamsArr != null) {
                                hasFoundStreams = true
                                collectStreamsFromJsonObject(item, title, addonName, numericTmdbId, isTvEpisode, indexCounter, seenUrls, extracted)
                                indexCounter++
                            }
                        }
                        
                        // The direct-link try applies only when no object had a "streams" array.
                        if (!hasFoundStreams) {
                            var foundDirect = false
                            for (i in 0 until arr.length()) {
                                val item = arr.optJSONObject(i) ?: continue
                                // Link fields are checked in the order streamUrl, url, link.
                                val url2 = item.optString("streamUrl", "").ifBlank { item.optString("url", "") }.ifBlank { item.optString("link", "") }
                                val quality2 = item.optString("quality", "")
                                
                                // The tokens must stand as whole words and match
                                // case-insensitively, so "1080p" in the title matches but
                                // "x1080px" does not.
                                val qualityPattern = Regex("(?i)\\b(4K|2160p|UHD|1080p|FHD|720p|480p|360p|HD)\\b")
                                val titleLooksLikeStream = quality2.isNotBlank() || qualityPattern.containsMatchIn(title)
                                
                                // Only the first qualifying object is collected.
                                if (url2.isNotBlank() && !titleLooksLikeStream) {
                                    collectStreamsFromJsonObject(item, title, addonName, numericTmdbId, isTvEpisode, indexCounter, seenUrls, extracted)
                                    foundDirect = true
                                    break
                                }
                            }
                            
                            if (!foundDirect) {
                                var foundPayload: JSONObject? = null
                                // The episode tag is zero-padded to two digits: season 1 episode 5
                                // gives "S01E05", while episode 12 stays "12".
                                val preferred = if (isTvEpisode && seasonNum != null && episodeNum != null) {
                                    "S${seasonNum.toString().padStart(2, '0')}E${episodeNum.toString().padStart(2, '0')}"
                                } else null
                                
                                if (preferred != null) {
                                    for (i in 0 until arr.length()) {
                                        val item = arr.optJSONObject(i) ?: continue
                                        // The combined text is uppercased, so "s01e05" in a title
                                        // also matches.
                                        val combinedMsg = "${item.optString("title")} ${item.optString("descriptions")} ${item.optString("details")}"
                                        if (combinedMsg.uppercase().contains(preferred)) {
                                            foundPayload = item
                                            break
                                        }
                                    }
                                }
                                // With no tag match, or for movies, the first element that is an
                                // object is used.
                                if (foundPayload == null) {
                                    for (i in 0 until arr.length()) {
                                        if (arr.optJSONObject(i) != null) {
                                            foundPayload = arr.optJSONObject(i)
                                            break
                                        }
                                    }
                                }
                                if (foundPayload != null) {
                                    collectStreamsFromJsonObject(foundPayload, title, addonName, numericTmdbId, isTvEpisode, indexCounter, seenUrls, extracted)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Log.w(TAG, "Erro ao extrair array JSON customizado: ${e.message}")
                    }
                } else {
                    try {
                        // An object is read in one of three ways: as a catalog keyed by TMDB id,
                        // as a map of numeric episode keys, or as the stream payload itself.
                        val obj = JSONObject(jsonText)

                        // DIRETRIZ 3: Se for uma API de catálogo da Netflix/Redecanais (chaves numéricas como "0", "1", "191520")
                        val episodesCatalogKey = "${tmdbId}"
                        var foundPayload: JSONObject? = null
                        
                        // If the key exists but its value is not an object, foundPayload stays
                        // null and nothing is collected from this response.
                        if (obj.has(episodesCatalogKey)) {
                            // Pega a entrada exata baseado no ID
                            val entry = obj.optJSONObject(episodesCatalogKey)
                            if (entry != null) {
                                foundPayload = entry
                            }
                        } else if (!obj.has("streams") && !obj.has("sources") && !obj.has("links")) {
                            // Se o objeto não contiver streams diretamente mas for um mapa dinâmico numérico de episódios
                            val episodeKeys = obj.keys().asSequence()
                                .filter { it.all { char -> char.isDigit() } }
                                .toList()
                            
                            // Only keys made entirely of digits count as episode keys.
                            if (episodeKeys.isNotEmpty()) {
                                // Procura pela chave S{S}E{EE} no título ou descrição se houver seasonNum/episodeNum
                                val preferredMatch = if (isTvEpisode && seasonNum != null && episodeNum != null) {
                                    "S${seasonNum.toString().padStart(2, '0')}E${episodeNum.toString().padStart(2, '0')}"
                                } else null

                                // Uses the same zero-padded SxxExx tag test as the array branch.
                                if (preferredMatch != null) {
                                    for (k in episodeKeys) {
                                        val item = obj.optJSONObject(k) ?: continue
                                        val combinedMsg = "${item.optString("title")} ${item.optString("descriptions")} ${item.optString("details")}"
                                        if (combinedMsg.uppercase().contains(preferredMatch)) {
                                            foundPayload = item
                                            break
                                        }
                                    }
                                }

                                // Se não encontrou episódio exato S/E, pega o primeiro episódio disponível do dicionário
                                if (foundPayload == null) {
                                    // With no tag match, the first numeric key in keys() iteration
                                    // order is used.
                                    val firstKey = episodeKeys.first()
                                    foundPayload = obj.optJSONObject(firstKey)
                                }
                            }
                        } else {
                            // Padrão normal, o objeto em si tem streams
                            foundPayload = obj
                        }

                        // The chosen payload shares seenUrls with every earlier candidate.
                        if (foundPayload != null) {
                            collectStreamsFromJsonObject(foundPayload, title, addonName, numericTmdbId, isTvEpisode, indexCounter, seenUrls, extracted)
                        }
                    } catch (e: Exception) {
                        Log.w(TAG, "Erro ao extrair objeto JSON customizado: ${e.message}")
                    }
                }

                // The first candidate that produces anything ends the probing.
                if (extracted.isNotEmpty()) {
                    allStreams.addAll(extracted)
                    indexCounter++
                    // Bateu em um link válido com vídeo, retorna instantaneamente
                    break
                }
            } catch (e: Exception) {
                // Tenta o próximo endereço de fallback
            }
        }

        // Fallback universal para servidores master M3U / XTREAM se houver string Xtream no link original
        if (allStreams.isEmpty() && (cleanedUrl.contains("username=", true) || cleanedUrl.contains("password=", true))) {
            try {
                // Host, scheme and port are rebuilt from the original link; a link with no host
                // returns an empty list.
                val uri = java.net.URI(cleanedUrl)
                val host = uri.host ?: return@withContext listOf()
                val scheme = uri.scheme ?: "http"
                // The port is kept only when the link states one explicitly; -1 means none was
                // given.
                val port = if (uri.port != -1) ":${uri.port}" else ""
                val parts = uri.query?.split("&") ?: listOf()
                var user = ""
                var pass = ""
                // The query is split on "&", and each value is the text after the first "=", used
                // without URL-decoding.
                for (p in parts) {
                    if (p.startsWith("username=", true)) user = p.substringAfter("=")
                    else if (p.startsWith("password=", true)) pass = p.substringAfter("=")
                }

                // Both a username and a password are required; otherwise nothing more is fetched.
                if (user.isNotBlank() && pass.isNotBlank()) {
                    if (isTvEpisode && seasonNum != null) {
                        // Episodes are resolved in three steps: find the series by name, load its
                        // info, then pick the season and episode.
                        val seriesListUrl = "$scheme://$host$port/player_api.php?username=$user&password=$pass&action=get_series"
                        val seriesListRaw = fetchHttpText(seriesListUrl) ?: return@withContext allStreams
                        if (seriesListRaw.trimStart().startsWith("[")) {
                            val seriesArr = JSONArray(seriesListRaw)
                            var matchedSeriesId: Int? = null
                            // Normalization keeps only a–z and 0–9 after lowercasing, so "Café
                            // Show!" becomes "cafshow".
                            val cleanTitle = title.lowercase().replace(Regex("[^a-z0-9]"), "")

                            for (i in 0 until seriesArr.length()) {
                                val s = seriesArr.optJSONObject(i) ?: continue
                                val resTitle = s.optString("name", "").lowercase().replace(Regex("[^a-z0-9]"), "")
                                // The titles match when either contains the other, and the first
                                // matching series in the list wins.
                                if (cleanTitle.isNotEmpty() && resTitle.isNotEmpty() && (resTitle.contains(cleanTitle) || cleanTitle.contains(resTitle))) {
                                    matchedSeriesId = s.optInt("series_id", -1)
                                    break
                                }
                            }

                            // -1 means the matched entry had no usable series_id.
                            if (matchedSeriesId != null && matchedSeriesId != -1) {
                                val infoUrl = "$scheme://$host$port/player_api.php?username=$user&password=$pass&action=get_series_info&series_id=$matchedSeriesId"
                                val infoRaw = fetchHttpText(infoUrl)
                                if (infoRaw != null && infoRaw.trimStart().startsWith("{")) {
                                    val infoObj = JSONObject(infoRaw)
                                    val episodesObj = infoObj.optJSONObject("episodes") ?: return@withContext allStreams
                                    // Seasons are looked up by their number as a string, for
                                    // example "2".
                                    val seasonKey = seasonNum.toString()
                                    val seasonList = episodesObj.optJSONArray(seasonKey) ?: return@withContext allStreams
                                    
                                    var matchedEp: JSONObject? = null
                                    for (e in 0 until seasonList.length()) {
                                        val ep = seasonList.optJSONObject(e) ?: continue
                                        // For episodeNum 3 this accepts the element at index 2 or
                                        // any element whose episode_num is 3, whichever comes
                                        // first in the scan; with no episodeNum, only an
                                        // episode_num of 0 matches.
                                        if (e == (episodeNum ?: 0) - 1 || ep.optInt("episode_num", 0) == (episodeNum ?: 0)) {
                                            matchedEp = ep
                                            break
                                        }
                                    }

                                    if (matchedEp != null) {
                                        val epId = matchedEp.optInt("id", -1)
                                        val epExt = matchedEp.optString("container_extension", "mkv")
                                        val epTitle = matchedEp.optString("title", "Episódio $episodeNum").lowercase()
                                        val playbackUrl = "$scheme://$host$port/series/$user/$pass/$epId.$epExt"
                                        allStreams.add(
                                            StreamSource(
                                                id = "${tmdbId}_ep_${seasonNum}_${episodeNum}",
                                                tmdbId = tmdbId,
                                                title = "Episódio ${episodeNum ?: 0} - $epTitle",
                                                year = releaseYear.toIntOrNull(),
                                                type = "series",
                                                streamUrl = playbackUrl,
                                                quality = extractQualityBadge(matchedEp.optString("title", ""), "1080p"),
                                                format = epExt,
                                                name = addonName,
                                                details = "Episódio ${episodeNum ?: 0}: $epTitle"
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    } else {
                        // Movies search the VOD list with the same name normalization and
                        // containment rule used for series.
                        val vodListUrl = "$scheme://$host$port/player_api.php?username=$user&password=$pass&action=get_vod_streams"
                        val vodListRaw = fetchHttpText(vodListUrl) ?: return@withContext allStreams
                        if (vodListRaw.trimStart().startsWith("[")) {
                            val vodArr = JSONArray(vodListRaw)
                            val cleanTitle = title.lowercase().replace(Regex("[^a-z0-9]"), "")
                            
                            for (i in 0 until vodArr.length()) {
                                val m = vodArr.optJSONObject(i) ?: continue
                                val resTitle = m.optString("name", "").lowercase().replace(Regex("[^a-z0-9]"), "")
                                val resYear = m.optString("year", "") ?: ""
                                if (cleanTitle.isNotEmpty() && resTitle.isNotEmpty() && (resTitle.contains(cleanTitle) || cleanTitle.contains(resTitle))) {
                                    // The years must be equal unless either one is blank.
                                    if (releaseYear.isBlank() || resYear.isBlank() || resYear == releaseYear) {
                                        val streamId = m.optInt("stream_id", -1)
                                        val extVal = m.optString("container_extension", "mp4")
                                        val finalUrl = "$scheme://$host$port/movie/$user/$pass/$streamId.$extVal"
                                        allStreams.add(
                                            StreamSource(
                                                id = "${tmdbId}_json_vod_${streamId}",
                                                tmdbId = tmdbId,
                                                title = m.optString("name", "").ifBlank { title },
                                                year = releaseYear.toIntOrNull(),
                                                type = "movie",
                                                streamUrl = finalUrl,
                                                quality = extractQualityBadge(m.optString("name", ""), "1080p"),
                                                format = extVal,
                                                name = addonName,
                                                details = m.optString("name", "").ifBlank { title }
                                            )
                                        )
                                        // Only the first matching VOD entry is added.
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Ignore XTREAM local resolving failures
            }
        }

        // Returns whatever the earlier stages produced, which may be an empty list.
        return@withContext allStreams
    }

    /**
     * Appends sources to outList in two passes: first the entries of the arrays "streams",
     * "sources", "links" and "urls", then a link on the object itself. seenUrls.add returns false
     * for a URL already seen, and that URL is skipped across both passes and across calls that
     * share the set.
     */
    internal fun collectStreamsFromJsonObject(
        obj: JSONObject,
        title: String,
        addonName: String,
        numericTmdbId: Int?,
        isTvEpisode: Boolean,
        indexCounter: Int,
        seenUrls: MutableSet<String>,
        outList: MutableList<StreamSource>
    ) {
        // 1. Procura em listas padronizadas
        val keysToTry = listOf("streams", "sources", "links", "urls")
        for (key in keysToTry) {
            val arr = obj.optJSONArray(key) ?: continue
            for (i in 0 until arr.length()) {
                val item = arr.optJSONObject(i)
                if (item != null) {
                    // Link fields are tried in the order streamUrl, url, link, file, src; the
                    // first non-blank one is used.
                    var streamUrl = item.optString("streamUrl", "")
                    if (streamUrl.isBlank()) streamUrl = item.optString("url", "")
                    if (streamUrl.isBlank()) streamUrl = item.optString("link", "")
                    if (streamUrl.isBlank()) streamUrl = item.optString("file", "")
                    if (streamUrl.isBlank()) streamUrl = item.optString("src", "")
                    
                    val cleaned = streamUrl.trim()
                    // The literal text "null" is rejected along with blank links.
                    if (cleaned.isNotBlank() && cleaned != "null" && seenUrls.add(cleaned)) {
                        // An item without its own quality inherits the parent object's quality.
                        val qualityRaw = item.optString("quality", obj.optString("quality", ""))
                        // The provider label falls back from name to server to the add-on name;
                        // "null" counts as missing at each step.
                        val provider = item.optString("name", "").takeUnless { it.isBlank() || it == "null" }
                            ?: item.optString("server", "").takeUnless { it.isBlank() || it == "null" }
                            ?: addonName
                        // The description falls back from title to description to label to the
                        // caller's title.
                        val descMeta = item.optString("title", "").takeUnless { it.isBlank() || it == "null" }
                            ?: item.optString("description", "").takeUnless { it.isBlank() || it == "null" }
                            ?: item.optString("label", "").takeUnless { it.isBlank() || it == "null" }
                            ?: title
                        val combinedMeta = "$provider $descMeta"
                        
                        // The id is "json_<indexCounter>_<i>"; year is taken from the parent only
                        // when it is positive.
                        outList.add(
                            StreamSource(
                                id = "json_${indexCounter}_$i",
                                tmdbId = numericTmdbId?.toString(),
                                title = descMeta,
                                year = obj.optInt("year").takeIf { it > 0 },
                                type = if (isTvEpisode) "series" else "movie",
                                streamUrl = cleaned,
                                quality = extractQualityBadge(combinedMeta, qualityRaw),
                                format = item.optString("format", obj.optString("format", "mp4")).ifBlank { "mp4" },
                                name = provider,
                                details = descMeta
                            )
                        )
                    }
                } else {
                    // Entries given as plain strings are kept only when they start with "http",
                    // case-insensitively.
                    val urlString = arr.optString(i, "").trim()
                    if (urlString.startsWith("http", ignoreCase = true) && seenUrls.add(urlString)) {
                        outList.add(
                            StreamSource(
                                id = "json_${indexCounter}_$i",
                                tmdbId = numericTmdbId?.toString(),
                                title = "$title (Opção ${i + 1})",
                                year = obj.optInt("year").takeIf { it > 0 },
                                type = if (isTvEpisode) "series" else "movie",
                                streamUrl = urlString,
                                quality = extractQualityBadge(title, obj.optString("quality", "HD")),
                                format = "mp4",
                                name = addonName,
                                details = "$title • Link ${i + 1}"
                            )
                        )
                    }
                }
            }
        }

        // 2. Procura ocorrência direta no JSON pai da url
        var streamUrl = obj.optString("streamUrl", "")
        // The root-level check also accepts playbackUrl, which array items do not.
        if (streamUrl.isBlank()) streamUrl = obj.optString("url", "")
        if (streamUrl.isBlank()) streamUrl = obj.optString("link", "")
        if (streamUrl.isBlank()) streamUrl = obj.optString("file", "")
        if (streamUrl.isBlank()) streamUrl = obj.optString("src", "")
        if (streamUrl.isBlank()) streamUrl = obj.optString("playbackUrl", "")

        val cleanedRootUrl = streamUrl.trim()
        // The root link shares seenUrls with the array pass, so a link already listed in an array
        // is not added again.
        if (cleanedRootUrl.isNotBlank() && cleanedRootUrl != "null" && seenUrls.add(cleanedRootUrl)) {
            val provider = obj.optString("provider", obj.optString("server", ""))
                .takeUnless { it.isBlank() || it == "null" } ?: addonName
            // Uses description, then details, then the caller's title.
            val descMeta = obj.optString("description", obj.optString("details", ""))
                .takeUnless { it.isBlank() || it == "null" } ?: title
            val combinedMeta = "$provider $descMeta"
            
            outList.add(
                StreamSource(
                    id = obj.optString("id", "json_$indexCounter"),
                    tmdbId = numericTmdbId?.toString(),
                    title = descMeta,
                    year = obj.optInt("year").takeIf { it > 0 },
                    type = if (isTvEpisode) "series" else "movie",
                    streamUrl = cleanedRootUrl,
                    quality = extractQualityBadge(combinedMeta, obj.optString("quality", "")),
                    format = obj.optString("format", "mp4").ifBlank { "mp4" },
                    name = provider,
                    details = descMeta
                )
            )
        }
    }

    /**
     * A non-blank explicit quality other than "null" wins and is uppercased, so "1080p" becomes
     * "1080P". Otherwise the first matching token decides, highest first: "WEB 1080p x265" gives
     * "1080p", and text with no token gives "HD".
     */
    internal fun extractQualityBadge(text: String, explicitQuality: String): String {
        if (explicitQuality.isNotBlank() && explicitQuality != "null") return explicitQuality.uppercase()
        return when {
            text.contains("2160p", true) || text.contains("4k", true) || text.contains("uhd", true) -> "4K"
            text.contains("1080p", true) || text.contains("fhd", true) -> "1080p"
            text.contains("720p", true) -> "720p"
            text.contains("480p", true) -> "480p"
            else -> "HD"
        }
    }

    /**
     * Performs a GET and returns the body text, or null for a non-2xx status or any exception.
     * With the default 3800 ms read timeout, the connect timeout is min(3800, 6000) = 3800 ms.
     */
    internal fun fetchHttpText(
        urlString: String,
        readTimeoutMs: Int = 3800,
        connectTimeoutMs: Int = minOf(readTimeoutMs, 6000)
    ): String? {
        var connection: HttpURLConnection? = null
        return try {
            val url = URL(urlString)
            connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = connectTimeoutMs
            connection.readTimeout = readTimeoutMs
            // HttpURLConnection does not follow redirects that switch between http and https, even
            // with this flag set.
            connection.instanceFollowRedirects = true
            connection.setRequestProperty(
                "User-Agent",
                "Mozilla/5.0 (Linux; Android 13) DalroTix/1.0"
            )
            connection.setRequestProperty("Accept", "application/json, text/plain, */*")
            // Reading responseCode sends the request, so connection and timeout errors are thrown
            // here and turned into null by the catch.
            if (connection.responseCode !in 200..299) {
                null
            } else {
                // The body is decoded with Kotlin's default UTF-8 for bufferedReader, and the
                // reader is closed after reading.
                connection.inputStream.bufferedReader().use { it.readText() }
            }
        } catch (_: Exception) {
            null
        } finally {
            // Runs on every path, success and failure alike.
            connection?.disconnect()
        }
    }

    /**
     * A provider's results as the stream list shows them, keyed for the ranking by the provider's
     * identity.
     */
    internal fun mapSourceResultsToStreams(
        context: Context,
        raw: List<MediaStreamItem>,
        type: String,
        imdbId: String?,
        tmdbId: Int?,
        title: String?
    ): List<StreamSource> = raw.map { item ->
        val identity = SourceRankerAdapter.fromMediaStreamItem(context, item)
        // The lowercased copy is used only to pick the format; the original URL is stored
        // unchanged.
        val url = item.streamUrl.lowercase(Locale.ROOT)
        // tmdbId falls back to the IMDb id text when no numeric TMDB id is given.
        StreamSource(
            id = item.id,
            tmdbId = tmdbId?.toString() ?: imdbId,
            title = item.title.ifBlank { title.orEmpty() },
            type = if (StreamMediaType.from(type) == StreamMediaType.SERIES) "series" else "movie",
            streamUrl = item.streamUrl,
            quality = item.quality,
            format = when {
                url.startsWith("magnet:") || item.infoHash != null -> "magnet"
                url.substringBefore("|").substringBefore("?").endsWith(".m3u8") -> "hls"
                else -> "mp4"
            },
            name = item.providerName,
            details = item.description,
            sourceKey = identity.sourceKey,
            providerKey = identity.providerKey
        )
    }

    /** Resolves the playable sources of a title; see resolveStreamBlock. */
    suspend fun resolveStream(
        context: Context,
        tmdbId: String? = null,
        title: String? = null,
        year: String? = null,
        type: String? = null,
        seasonNum: Int? = null,
        episodeNum: Int? = null,
        onProgress: ((List<StreamSource>) -> Unit)? = null
    ): StreamResolutionState = resolveStreamBlock(
        context,
        type ?: if (seasonNum != null || episodeNum != null) "series" else "movie",
        tmdbId, title, year, seasonNum, episodeNum, onProgress
    )

    /**
     * Reading has a side effect: if the stored add-on is disabled, the key is removed and null is
     * returned.
     */
    fun getActiveAddonUrl(context: Context): String? {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val rawValue = prefs.getString(KEY_ACTIVE_ADDON_URL, null)?.trim()?.ifBlank { null }
        
        return if (rawValue != null) {
            if (GlobalAddonSyncManager.isAddonDisabled(context, rawValue)) {
                // apply() writes asynchronously, so the removal need not be on disk when this
                // returns.
                prefs.edit().remove(KEY_ACTIVE_ADDON_URL).apply()
                null
            } else {
                rawValue
            }
        } else {
            null
        }
    }

    /**
     * A null or blank URL removes the key; any other value is stored trimmed.
     */
    fun saveActiveAddonUrl(context: Context, url: String?) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        if (url.isNullOrBlank()) {
            prefs.edit().remove(KEY_ACTIVE_ADDON_URL).apply()
        } else {
            prefs.edit().putString(KEY_ACTIVE_ADDON_URL, url.trim()).apply()
        }
    }
}
