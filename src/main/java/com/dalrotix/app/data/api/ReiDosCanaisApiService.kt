/*
 * Holds the live-TV state that the channel fetches share: the last channel list with its add-on
 * signature and fetch time, concurrent maps such as per-channel metadata and the endpoint
 * registry, and a JSON disk cache guarded by diskCacheLock. Add-on URLs are split into a clean
 * base and a query suffix by parseAddonManifestEndpoint and rebuilt by buildAddonEndpointUrl.
 * Catalog metas become LiveChannels whose streamUrl is the add-on's /stream/ endpoint, and
 * parseStremioStreamsJson later turns that endpoint's answer into signal options whose URLs carry
 * headers as 'url|Referer=...&User-Agent=...'. Saimo lists, whether pipe-separated or M3U, are
 * grouped by channel slug and can be merged.
 */
package com.dalrotix.app.data.api

import android.content.Context
import android.util.Log
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.MediaStreamItem
import com.dalrotix.app.data.repository.GlobalAddonSyncManager
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.text.Normalizer
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import org.json.JSONArray
import org.json.JSONObject

/** Where a live channel's streams are fetched: the add-on base, its catalog type and query. */
data class ChannelEndpointInfo(
    val addonBaseUrl: String,
    val catalogType: String,
    val querySuffix: String
)

/**
 * Live TV from the add-ons' TV catalogs and the Saimo TV lists: state and shared helpers. The
 * fetches themselves are its members written as extensions in the files beside this one.
 */
object ReiDosCanaisApiService {
    private const val TAG = "ReiDosCanaisApi"
    /**
     * Name of the disk cache file under cacheDir; writes go first to a sibling file ending in
     * .tmp.
     */
    private const val DISK_CACHE_FILE = "dalrotix_live_channels_cache_v4.json"

    /** One live catalog an add-on's manifest declares. */
    data class DiscoveredLiveCatalogInfo(
        val addonBaseUrl: String,
        val addonName: String,
        val catalogType: String,
        val catalogId: String,
        val catalogName: String,
        val genres: List<String>,
        val supportsSearch: Boolean,
        val supportsSkip: Boolean,
        val requiresGenre: Boolean,
        val querySuffix: String
    )

    /** An add-on URL split into its base (no manifest.json, no trailing slash) and "?query". */
    data class AddonEndpoint(val cleanBase: String, val querySuffix: String)

    /** One signal of a Saimo list channel. */
    data class SaimoRawSource(
        val url: String,
        val name: String? = null,
        val quality: String? = null,
        val referer: String? = null,
        val userAgent: String? = null,
        val keyId: String? = null
    )

    /** A Saimo list channel with all its signals. */
    data class SaimoChannelEntry(
        val name: String,
        val group: String?,
        val logo: String?,
        val sources: List<SaimoRawSource>
    )

    val LIVE_CATALOG_TYPES = setOf("tv", "channel", "live", "events")
    val SPORTS_GENRES = setOf("esportes", "⚽ eventos ao vivo", "futebol", "sports")

    /** {base}/stream/{type}/{id}.json[?query]: groups base, type, id and "?query". */
    val STREMIO_STREAM_ENDPOINT_REGEX =
        Regex("^(https?://.+?)/stream/([^/]+)/([^/?#]+)\\.json(\\?[^#]*)?$", RegexOption.IGNORE_CASE)

    // Add-ons that serve films and series only; their catalogs never become live channels.
    private val LIVE_TV_EXCLUDED_MARKERS = listOf(
        "torrentio", "cinemeta", "opensubtitles", "froststream.cloutteam.com", "fenixflix.fenixhub.online"
    )

    /**
     * Context used when a caller passes none, as in isChannelFromDisabledAddon and clearCache.
     */
    @Volatile var appContextRef: Context? = null
    /**
     * The last channel list. clearCache empties it, and purgeDisabledChannelsFromCache filters it
     * and then resets the signature and fetch time.
     */
    @Volatile var cachedLiveChannels: List<LiveChannel> = emptyList()
    @Volatile var cachedAddonSignature: String = ""
    @Volatile var lastLiveChannelsFetchMs: Long = 0L
    val liveFetchMutex = Mutex()
    /**
     * Serialises every read, write and delete of the disk cache files, so a load never overlaps a
     * rename.
     */
    val diskCacheLock = Any()

    /**
     * Channel signal metadata by channel id, read by getRichMeta.
     */
    val metadataCache = ConcurrentHashMap<String, ReiRichChannelMeta>()
    /**
     * Where each add-on channel's streams come from, by channel id. isChannelFromDisabledAddon
     * reads it before falling back to parsing the stream URL.
     */
    val channelToEndpointRegistry = ConcurrentHashMap<String, ChannelEndpointInfo>()
    val saimoEmbedsBySlug = ConcurrentHashMap<String, List<ReiEmbedOption>>()
    val liveCatalogsCache = ConcurrentHashMap<String, List<DiscoveredLiveCatalogInfo>>()
    val addonDisplayNameMap = ConcurrentHashMap<String, String>()
    val inFlightStreamResolutions = ConcurrentHashMap<String, CompletableDeferred<ReiRichChannelMeta?>>()

    val mapper = ObjectMapper()
    /**
     * SupervisorJob keeps one failed background job from cancelling the others in this scope.
     */
    private val backgroundScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Body of a 2xx GET, or null for any other answer or error. */
    fun executeGet(url: String, timeoutMs: Int = 12000): String? {
        // Declared outside try so that finally can disconnect even when the connection fails part
        // way.
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = timeoutMs
            connection.readTimeout = timeoutMs
            connection.setRequestProperty("User-Agent", "DalroTix/1.0 (Android)")
            connection.setRequestProperty("Accept", "application/json, text/plain, */*")
            // Reading responseCode sends the request. A non-2xx status is logged and returns null
            // without the body being read.
            if (connection.responseCode !in 200..299) {
                Log.w(TAG, "HTTP ${connection.responseCode} for $url")
                null
            } else {
                connection.inputStream.bufferedReader().use { it.readText() }
            }
        } catch (e: Exception) {
            // Malformed URLs, timeouts and I/O errors all come back as null.
            Log.w(TAG, "GET failed for $url: ${e.message}")
            null
        } finally {
            connection?.disconnect()
        }
    }

    fun parseAddonManifestEndpoint(rawUrl: String): AddonEndpoint {
        val url = rawUrl.trim().replace(Regex("^stremio://", RegexOption.IGNORE_CASE), "https://")
        // Without a '?' the query is empty, and any fragment is cut off it.
        val query = url.substringAfter("?", "").substringBefore("#")
        val cleanBase = url.substringBefore("?").substringBefore("#")
            .replace(Regex("/manifest\\.json$", RegexOption.IGNORE_CASE), "")
            .trimEnd('/')
        return AddonEndpoint(cleanBase, if (query.isNotBlank()) "?$query" else "")
    }

    fun buildAddonEndpointUrl(baseUrl: String, pathAfterBase: String, querySuffix: String): String {
        // The suffix may come with or without its '?', so 'k=1' and '?k=1' give the same URL.
        // Trailing slashes of the base are removed before the path is appended.
        val suffix = when {
            querySuffix.isBlank() -> ""
            querySuffix.startsWith("?") -> querySuffix
            else -> "?$querySuffix"
        }
        return baseUrl.trimEnd('/') + pathAfterBase + suffix
    }

    /** The add-on set's identity: lowercased base plus its query. */
    fun normalizeAddonSignatureUrl(url: String): String =
        parseAddonManifestEndpoint(url).let { it.cleanBase.lowercase(Locale.ROOT) + it.querySuffix }

    fun isLiveTvExcludedAddon(addonUrl: String, addonId: String? = null, catalogId: String? = null): Boolean {
        // The URL, add-on id and catalog id are joined and lowercased, so a marker in any of them
        // excludes the add-on. Any URL that StremioApiClient.isCatalogWorkerUrl accepts is
        // excluded as well.
        val target = "$addonUrl ${addonId.orEmpty()} ${catalogId.orEmpty()}".lowercase(Locale.ROOT)
        return StremioApiClient.isCatalogWorkerUrl(addonUrl) || LIVE_TV_EXCLUDED_MARKERS.any { target.contains(it) }
    }

    /** True for an add-on channel whose add-on is now excluded or disabled. */
    fun isChannelFromDisabledAddon(context: Context?, channel: LiveChannel): Boolean {
        // The base comes from the registry, or else from group 1 of the stream endpoint regex. A
        // channel with neither is never reported as disabled.
        val base = channelToEndpointRegistry[channel.id]?.addonBaseUrl
            ?: STREMIO_STREAM_ENDPOINT_REGEX.find(channel.streamUrl.trim())?.groupValues?.get(1)
            ?: return false
        // When no context is available, only the exclusion list is checked.
        val ctx = context?.applicationContext ?: appContextRef
        return isLiveTvExcludedAddon(base) || (ctx != null && GlobalAddonSyncManager.isAddonDisabled(ctx, base))
    }

    /** "ESPN HD" and "Espn" both give "espn"; accents, quality tags and punctuation go. */
    fun normalizeChannelSlug(name: String): String =
        Normalizer.normalize(name, Normalizer.Form.NFD)
            .replace(Regex("\\p{M}+"), "")
            .lowercase(Locale.ROOT)
            .replace(Regex("\\b(fhd|uhd|hd|sd|4k|h265|hevc)\\b"), " ")
            .replace(Regex("[^a-z0-9]+"), "-")
            .trim('-')

    /**
     * Maps an add-on genre or list group to one of the app's live categories; an unknown non-blank
     * category stays as it is, a blank one becomes "Variedades".
     */
    fun normalizeLiveCategory(category: String, title: String, sourceType: String): String {
        val raw = category.trim()
        fun plain(text: String) = Normalizer.normalize(text, Normalizer.Form.NFD)
            .replace(Regex("\\p{M}+"), "").lowercase(Locale.ROOT)
        // plain strips combining marks after NFD and lowercases, so 'Notícias' compares as
        // 'noticias'.
        val cat = plain(raw)
        // A generic category says nothing, so the title is matched instead. For example, category
        // 'TV' with title 'ESPN Esportes' gives 'Esportes'.
        val generic = cat.isBlank() || cat in setOf("tv ao vivo", "geral", "todos", "canais", "tv")
        val text = if (generic) plain(title) else cat
        // The first test that matches wins: 'Eventos Esportivos' contains 'evento', so it becomes
        // the events category before the sports test is reached.
        return when {
            text.contains("evento") -> "⚽ Eventos Ao Vivo"
            listOf("esporte", "sport", "futebol", "premiere", "combate").any { text.contains(it) } -> "Esportes"
            listOf("noticia", "news", "jornalismo").any { text.contains(it) } -> "Notícias"
            listOf("infantil", "kids", "desenho", "cartoon").any { text.contains(it) } -> "Infantil"
            listOf("document", "discovery", "history", "national geographic").any { text.contains(it) } -> "Documentários"
            listOf("filme", "serie", "movie", "cinema", "telecine").any { text.contains(it) } -> "Filmes e Séries"
            listOf("aberta", "globo", "sbt", "record", "band").any { text.contains(it) } -> "TV Aberta"
            // Only generic input falls to Variedades. An unknown specific category is returned as
            // raw, keeping its accents and case.
            generic -> "Variedades"
            else -> raw
        }
    }

    /** "//host/x.png" gets https:; blank and "null" give null. */
    fun normalizeChannelLogoUrl(logo: String?): String? {
        val value = logo?.trim().orEmpty()
        if (value.isBlank() || value.equals("null", ignoreCase = true)) return null
        return if (value.startsWith("//")) "https:$value" else value
    }

    /** Playlist id under which an add-on's live channels are grouped, e.g. "addon_live_minha-tv". */
    fun buildAddonPlaylistId(addonName: String): String =
        "addon_live_" + normalizeChannelSlug(addonName).ifBlank { "addon" }

    /**
     * Turns a catalog page's metas into channels. Each channel's streamUrl is its add-on stream
     * endpoint, which resolvePlayableStreamUrl reads.
     */
    fun parseStremioLiveMetasArray(
        metas: JSONArray,
        addonBaseUrl: String,
        playlistId: String,
        catalogType: String,
        addonName: String,
        qs: String
    ): List<LiveChannel> {
        val channels = ArrayList<LiveChannel>(metas.length())
        for (i in 0 until metas.length()) {
            // Non-object entries and metas missing an id or a name are skipped.
            val meta = metas.optJSONObject(i) ?: continue
            val id = meta.optString("id", "").trim()
            val name = meta.optString("name", "").trim()
            if (id.isBlank() || name.isBlank()) continue
            // Only the first genre counts. With none, 'TV Ao Vivo' is passed, which is generic, so
            // the channel name decides the category.
            val genre = meta.optJSONArray("genres")?.optString(0, "")?.trim().orEmpty()
            // Form encoding is undone for ':' and spaces, so id 'br:canal 1' becomes
            // 'br:canal%201' in the path, while a literal '+' stays encoded as %2B.
            val encodedId = URLEncoder.encode(id, "UTF-8").replace("%3A", ":").replace("+", "%20")
            channels += LiveChannel(
                id = id,
                playlistId = playlistId,
                name = name,
                streamUrl = buildAddonEndpointUrl(addonBaseUrl, "/stream/$catalogType/$encodedId.json", qs),
                logoUrl = normalizeChannelLogoUrl(meta.optString("logo", "").ifBlank { meta.optString("poster", "") }),
                category = normalizeLiveCategory(genre.ifBlank { "TV Ao Vivo" }, name, catalogType)
            )
        }
        return channels
    }

    /**
     * Reads a /stream/ answer into the channel's signal options, on top of the cached meta. Null
     * only when the body is not a streams object.
     */
    fun parseStremioStreamsJson(channelId: String, json: String, cachedMetadata: ReiRichChannelMeta?): ReiRichChannelMeta? {
        // Bad JSON or a missing streams array gives null; an empty array gives a meta with no
        // embeds.
        val streams = runCatching { JSONObject(json).optJSONArray("streams") }.getOrNull() ?: return null
        val embeds = ArrayList<ReiEmbedOption>()
        for (i in 0 until streams.length()) {
            val stream = streams.optJSONObject(i) ?: continue
            val url = stream.optString("url", "").trim()
            if (url.isBlank()) continue
            // Headers come from behaviorHints.proxyHeaders.request. Referer is read in either
            // capitalisation, but User-Agent only as written.
            val headers = stream.optJSONObject("behaviorHints")?.optJSONObject("proxyHeaders")?.optJSONObject("request")
            val name = stream.optString("name", "").trim()
            val title = stream.optString("title", "").trim()
            // Unnamed streams become 'Opção n', where n is the array index plus one, so skipped
            // entries leave gaps in the numbering.
            embeds += ReiEmbedOption(
                provider = name.ifBlank { "Opção ${i + 1}" },
                quality = MediaStreamItem.detectQuality("$name $title"),
                embedUrl = withHeaders(
                    url,
                    headers?.optString("Referer", "")?.ifBlank { headers.optString("referer", "") },
                    headers?.optString("User-Agent", "")
                )
            )
        }
        // Only embeds are replaced and the cached meta's other fields stay. Without a cached meta,
        // a new one holding just the channel id is made.
        return (cachedMetadata ?: ReiRichChannelMeta(channelId = channelId)).copy(embeds = embeds)
    }

    /** "url|Referer=r&User-Agent=u", the form the player reads headers from. */
    private fun withHeaders(url: String, referer: String?, userAgent: String?): String {
        // Blank headers are left out, so referer 'r' with a blank agent gives 'url|Referer=r'.
        val parts = listOfNotNull(
            referer?.takeIf { it.isNotBlank() }?.let { "Referer=$it" },
            userAgent?.takeIf { it.isNotBlank() }?.let { "User-Agent=$it" }
        )
        // A URL that already contains '|' is returned as it is, so its own headers are never
        // doubled.
        return if (parts.isEmpty() || url.contains("|")) url else url + "|" + parts.joinToString("&")
    }

    /**
     * A blank URL gives an empty string, not a bare header suffix.
     */
    fun encodeSaimoSourceUrl(source: SaimoRawSource): String =
        source.url.trim().takeIf { it.isNotBlank() }?.let { withHeaders(it, source.referer, source.userAgent) }.orEmpty()

    /** True when the source's host is, or is under, a host of the blacklist. */
    fun isSaimoHostDisabled(url: String, disabledHosts: Set<String>): Boolean {
        // Headers after '|' are cut before parsing. An unparsable URL yields a blank host, which
        // is never treated as disabled.
        val host = runCatching { URL(url.trim().substringBefore("|")).host.lowercase(Locale.ROOT) }.getOrDefault("")
        if (host.isBlank()) return false
        // The '.' prefix makes 'cdn.a.example' match 'a.example', while 'xa.example' does not
        // match.
        return disabledHosts.any { host == it || host.endsWith(".$it") }
    }

    /**
     * catalogo.txt: one signal a line, "name|group|logo|url[|referer]"; blank lines and lines
     * starting with '#' are skipped. Lines of the same channel name are joined.
     */
    fun parseSaimoCatalogoText(text: String): List<SaimoChannelEntry> {
        // LinkedHashMap keeps channels in the order they were first seen.
        val entries = LinkedHashMap<String, SaimoChannelEntry>()
        text.lineSequence().map { it.trim() }.filter { it.isNotBlank() && !it.startsWith("#") }.forEach { line ->
            val cols = line.split("|").map { it.trim() }
            // Lines with fewer than four columns, no name or no URL are dropped; a blank group or
            // logo becomes null.
            if (cols.size < 4 || cols[0].isBlank() || cols[3].isBlank()) return@forEach
            val source = SaimoRawSource(url = cols[3], referer = cols.getOrNull(4)?.takeIf { it.isNotBlank() })
            addSaimoSource(entries, cols[0], cols[1].ifBlank { null }, cols[2].ifBlank { null }, source)
        }
        return entries.values.toList()
    }

    /**
     * An M3U list: #EXTINF with tvg-logo and group-title, #EXTVLCOPT http-referrer/user-agent,
     * #KODIPROP license_key (its key id marks a DRM signal). Entries of the same name are joined.
     */
    fun parseSaimoM3uText(text: String): List<SaimoChannelEntry> {
        val entries = LinkedHashMap<String, SaimoChannelEntry>()
        // These hold the latest #EXTINF and the directives after it, and they apply to the next
        // URL line.
        var name: String? = null
        var group: String? = null
        var logo: String? = null
        var referer: String? = null
        var userAgent: String? = null
        var keyId: String? = null
        // Reads key="value" from a line; a blank value gives null.
        fun attr(line: String, key: String) = Regex("$key=\"([^\"]*)\"").find(line)?.groupValues?.get(1)?.trim()?.ifBlank { null }
        text.lineSequence().map { it.trim() }.filter { it.isNotBlank() }.forEach { line ->
            when {
                line.startsWith("#EXTINF", ignoreCase = true) -> {
                    // The name is the text after the last comma. The per-signal values are reset
                    // so they don't carry over from the previous entry.
                    name = line.substringAfterLast(",").trim().ifBlank { null }
                    group = attr(line, "group-title")
                    logo = attr(line, "tvg-logo")
                    referer = null; userAgent = null; keyId = null
                }
                line.startsWith("#EXTVLCOPT:http-referrer=", ignoreCase = true) -> referer = line.substringAfter("=").trim()
                line.startsWith("#EXTVLCOPT:http-user-agent=", ignoreCase = true) -> userAgent = line.substringAfter("=").trim()
                line.startsWith("#KODIPROP:inputstream.adaptive.license_key=", ignoreCase = true) ->
                    keyId = line.substringAfter("=").substringBefore(":").trim().ifBlank { null }
                line.startsWith("#") -> Unit
                else -> {
                    // A URL with no pending name is dropped. The name is cleared after use, so a
                    // second URL under the same #EXTINF is dropped too.
                    val channelName = name ?: return@forEach
                    addSaimoSource(entries, channelName, group, logo, SaimoRawSource(line, referer = referer, userAgent = userAgent, keyId = keyId))
                    name = null
                }
            }
        }
        return entries.values.toList()
    }

    private fun addSaimoSource(
        entries: LinkedHashMap<String, SaimoChannelEntry>,
        name: String,
        group: String?,
        logo: String?,
        source: SaimoRawSource
    ) {
        // Keys by slug, so 'ESPN HD' and 'Espn' join. A name that slugs to nothing, such as one
        // made only of symbols, is keyed by its lowercase form.
        val key = normalizeChannelSlug(name).ifBlank { name.lowercase(Locale.ROOT) }
        val current = entries[key]
        // The first name stays, group and logo are filled only while still null, and sources are
        // appended with no deduplication.
        entries[key] = if (current == null) SaimoChannelEntry(name, group, logo, listOf(source))
        else current.copy(group = current.group ?: group, logo = current.logo ?: logo, sources = current.sources + source)
    }

    /** Channels of both lists by slug: first's name, group and logo win; signals are joined once. */
    fun mergeSaimoChannelLists(first: List<SaimoChannelEntry>, second: List<SaimoChannelEntry>): List<SaimoChannelEntry> {
        val merged = LinkedHashMap<String, SaimoChannelEntry>()
        // first comes before second, so its values win. When two entries meet, their sources are
        // deduplicated by url, keeping the earliest.
        for (entry in first + second) {
            val key = normalizeChannelSlug(entry.name).ifBlank { entry.name.lowercase(Locale.ROOT) }
            val current = merged[key]
            merged[key] = if (current == null) entry else current.copy(
                group = current.group ?: entry.group,
                logo = current.logo ?: entry.logo,
                sources = (current.sources + entry.sources).distinctBy { it.url }
            )
        }
        return merged.values.toList()
    }

    suspend fun fetchSaimoAndIptvChannels(): List<Pair<String, LiveChannel>> = FetchSaimoAndIptvChannels()()

    fun getRichMeta(channelId: String): ReiRichChannelMeta? = metadataCache[channelId]

    /** Resolves a channel's signals ahead of zapping to it. */
    suspend fun prefetchChannel(channel: LiveChannel) {
        // The resolved value is not used here.
        resolveFrostViewChannelStreams(channel.id, channelStreamUrl = channel.streamUrl)
    }

    /** Loads the channels in the background (disk cache first, then the network). */
    fun preloadInBackground(context: Context) {
        // Only the application context is captured, so the job never holds on to the activity.
        val appCtx = context.applicationContext
        backgroundScope.launch { preloadInBackgroundJob(appCtx) }
    }

    /** Forgets every live channel, meta and catalog, in memory and on disk. */
    fun clearCache(context: Context? = null) {
        cachedLiveChannels = emptyList()
        cachedAddonSignature = ""
        lastLiveChannelsFetchMs = 0L
        metadataCache.clear()
        channelToEndpointRegistry.clear()
        saimoEmbedsBySlug.clear()
        liveCatalogsCache.clear()
        // Memory is cleared in every case; the files are deleted only when a context can be found.
        val ctx = context?.applicationContext ?: appContextRef ?: return
        synchronized(diskCacheLock) {
            runCatching {
                File(ctx.cacheDir, DISK_CACHE_FILE).delete()
                File(ctx.cacheDir, "$DISK_CACHE_FILE.tmp").delete()
            }
        }
    }

    /** Drops cached channels of add-ons disabled since they were fetched. */
    fun purgeDisabledChannelsFromCache(context: Context) {
        // Uses the current add-on state. When nothing is removed, the signature and fetch time are
        // left untouched.
        val filtered = cachedLiveChannels.filter { !isChannelFromDisabledAddon(context, it) }
        if (filtered.size != cachedLiveChannels.size) {
            cachedLiveChannels = filtered
            cachedAddonSignature = ""
            lastLiveChannelsFetchMs = 0L
        }
    }

    /** Writes the channel list through a temporary file, so a reader never sees half of it. */
    fun saveChannelsToDiskCache(context: Context?, channels: List<LiveChannel>, signature: String) {
        // Without a context, nothing is written.
        val ctx = context?.applicationContext ?: return
        synchronized(diskCacheLock) {
            runCatching {
                val array = JSONArray()
                // Null logo and tvgId are stored as empty strings, which the loader turns back
                // into null.
                channels.forEach { ch ->
                    array.put(
                        JSONObject()
                            .put("id", ch.id).put("playlistId", ch.playlistId).put("name", ch.name)
                            .put("streamUrl", ch.streamUrl).put("logoUrl", ch.logoUrl ?: "")
                            .put("category", ch.category).put("tvgId", ch.tvgId ?: "")
                    )
                }
                val tmp = File(ctx.cacheDir, "$DISK_CACHE_FILE.tmp")
                tmp.writeText(JSONObject().put("signature", signature).put("channels", array).toString())
                // The complete file is written under the .tmp name first and only then renamed to
                // the cache name.
                tmp.renameTo(File(ctx.cacheDir, DISK_CACHE_FILE))
            }.onFailure { Log.w(TAG, "Could not write live channel cache: ${it.message}") }
        }
    }

    /**
     * Reads under the writer's lock. A missing file, bad JSON or a missing channels array gives an
     * empty list, the stored signature is not read, and entries with a blank id are dropped.
     */
    fun loadChannelsFromDiskCache(context: Context): List<LiveChannel> = synchronized(diskCacheLock) {
        runCatching {
            val file = File(context.applicationContext.cacheDir, DISK_CACHE_FILE)
            if (!file.exists()) return@runCatching emptyList()
            val array = JSONObject(file.readText()).optJSONArray("channels") ?: return@runCatching emptyList()
            (0 until array.length()).mapNotNull { i ->
                val o = array.optJSONObject(i) ?: return@mapNotNull null
                LiveChannel(
                    id = o.optString("id"),
                    playlistId = o.optString("playlistId"),
                    name = o.optString("name"),
                    streamUrl = o.optString("streamUrl"),
                    logoUrl = o.optString("logoUrl").ifBlank { null },
                    category = o.optString("category", "Geral"),
                    tvgId = o.optString("tvgId").ifBlank { null }
                )
            }.filter { it.id.isNotBlank() }
        }.getOrDefault(emptyList())
    }
}
