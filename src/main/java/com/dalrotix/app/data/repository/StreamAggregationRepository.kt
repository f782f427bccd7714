/*
 * Collects playable stream entries for a title from Stremio-style addon endpoints and hands their
 * ordering to SourceRankerAdapter. An addon manifest URL is first reduced to a base URL. Stream
 * endpoints are then tried over HTTP GET for each identifier format, and the JSON "streams" array
 * is turned into MediaStreamItem objects. Their URLs may carry request headers after a "|"
 * separator. The object keeps no mutable state, and provider discovery is delegated to a
 * package-level function run on the IO dispatcher.
 */
package com.dalrotix.app.data.repository

import android.content.Context
import android.util.Log
import com.dalrotix.app.data.model.MediaStreamItem
import com.dalrotix.app.data.model.StreamProviderDescriptor
import com.dalrotix.app.data.ranking.SourceRankerAdapter
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import kotlin.text.Charsets

/**
 * Repositório de agregação de streams dos provedores.
 * Consolida streams de torrents e addons do Stremio em lista única,
 * removendo duplicatas e ordenando via SourceRankerAdapter.
 */
object StreamAggregationRepository {
    /**
     * Tag used by Log.w when a provider's stream JSON fails to parse.
     */
    internal const val TAG = "StreamAggregationRepo"
    private const val PROVIDER_TIMEOUT_MS = 24_000L
    private const val GLOBAL_ADDON_PREFIX = "global_addon_"

    /**
     * Returns a cold channelFlow whose producer block is moved to Dispatchers.IO by flowOn, so
     * collection on a main-thread scope does not run the network work there.
     */
    fun observeAggregatedStreams(
        context: Context,
        imdbId: String?,
        tmdbId: Int? = null,
        title: String,
        originalTitle: String? = null,
        year: String? = null,
        isSeries: Boolean = false,
        seasonNum: Int? = null,
        episodeNum: Int? = null,
        directFallbackUrl: String? = null
    ): Flow<StreamAggregationSnapshot> = channelFlow {
        observeAggregatedStreams(
            context = context,
            directFallbackUrl = directFallbackUrl,
            title = title,
            imdbId = imdbId,
            tmdbId = tmdbId,
            isSeries = isSeries,
            seasonNum = seasonNum,
            episodeNum = episodeNum,
            originalTitle = originalTitle,
            year = year
        )
    }.flowOn(Dispatchers.IO)

    /**
     * Ranking is entirely delegated, and the context is passed through unchanged.
     */
    fun sortStreamsByQualityAndPriority(context: Context, streams: List<MediaStreamItem>): List<MediaStreamItem> {
        return SourceRankerAdapter.rankMediaStreamItems(context, streams)
    }

    /**
     * Returns the deduplicated items from the first identifier format whose response yields at
     * least one item, or an empty list when every attempt fails or parses to nothing.
     */
    internal fun fetchStreamsFromStremioAddon(
        descriptor: StreamProviderDescriptor,
        imdbId: String?,
        tmdbId: Int?,
        defaultTitle: String,
        isSeries: Boolean,
        seasonNum: Int?,
        episodeNum: Int?
    ): List<MediaStreamItem> {
        // Providers whose raw URL or name contains any of these fragments are skipped before any
        // request is made.
        val targetTag = "${descriptor.rawUrl} ${descriptor.name}".lowercase()
        if (targetTag.contains("minhatv") || targetTag.contains("frostview.cloutteam.com") || targetTag.contains("fenixtv.fenixhub.online")) {
            return emptyList()
        }

        val baseUrl = descriptor.rawUrl.trim()
            .replace(Regex("^stremio://", RegexOption.IGNORE_CASE), "https://")
            .substringBefore("?")
            .replace(Regex("/manifest\\.json$", RegexOption.IGNORE_CASE), "")
            .replace(Regex("manifest\\.json$", RegexOption.IGNORE_CASE), "")
            .trimEnd('/')

        if (baseUrl.isBlank()) return emptyList()

        // The order is the IMDb id (only when it starts with "tt"), then the bare TMDB number,
        // then "tmdb:" plus that number. With neither id, the list stays empty and no request is
        // sent.
        val identifierFormats = mutableListOf<String>()
        if (!imdbId.isNullOrBlank() && imdbId.startsWith("tt", ignoreCase = true)) {
            identifierFormats.add(imdbId.trim())
        }
        if (tmdbId != null && tmdbId > 0) {
            identifierFormats.add("$tmdbId")
            identifierFormats.add("tmdb:$tmdbId")
        }

        val resultsList = mutableListOf<MediaStreamItem>()
        val checkedVariants = mutableSetOf<String>()

        for (idFormat in identifierFormats) {
            // Encoding turns ":" into "%3A", and this restores it so "tmdb:42" stays "tmdb:42" in
            // the path.
            val encodedId = URLEncoder.encode(idFormat, "UTF-8").replace("%3A", ":")
            // Missing season or episode numbers default to 1. For example, series "tt123" with
            // season 2 and no episode requests ".../stream/series/tt123:2:1.json".
            val endpointUrl = if (isSeries) {
                "$baseUrl/stream/series/$encodedId:${seasonNum ?: 1}:${episodeNum ?: 1}.json"
            } else {
                "$baseUrl/stream/movie/$encodedId.json"
            }

            // A null body, from a non-2xx status or any exception, moves on to the next identifier
            // format.
            val jsonResponse = executeGetRequest(endpointUrl) ?: continue
            val parsedItems = parseStremioStreamsJson(jsonResponse, descriptor, defaultTitle)
            for (item in parsedItems) {
                // Items are deduplicated by deduplicationKey. When two items share a key, the
                // first one kept wins.
                val key = item.deduplicationKey
                if (checkedVariants.add(key)) {
                    resultsList += item
                }
            }
            if (resultsList.isNotEmpty()) break
        }

        return resultsList
    }

    private fun parseStremioStreamsJson(
        rawJson: String,
        descriptor: StreamProviderDescriptor,
        defaultTitle: String
    ): List<MediaStreamItem> {
        // Items are appended as they are parsed, so an exception part way through still returns
        // the items built before it.
        val results = mutableListOf<MediaStreamItem>()
        try {
            val root = JSONObject(rawJson)
            val arrayStreams = root.optJSONArray("streams") ?: return emptyList()
            for (i in 0 until arrayStreams.length()) {
                val sObj = arrayStreams.optJSONObject(i) ?: continue
                // The "url" field is preferred and "externalUrl" is the fallback. An infoHash-only
                // entry becomes a stream URL holding just the hash.
                val directUrl = sObj.optString("url", "").trim().ifBlank { sObj.optString("externalUrl", "").trim() }
                val infoHashVal = sObj.optString("infoHash", "").trim().takeIf { it.isNotBlank() }
                // fileIdx is null only when the key is absent, not when its value is zero.
                val fileIdxVal = if (sObj.has("fileIdx")) sObj.optInt("fileIdx") else null

                val localTargetUrl = when {
                    directUrl.isNotBlank() -> directUrl
                    !infoHashVal.isNullOrBlank() -> "$infoHashVal"
                    else -> continue
                }

                val finalHeaderTarget = attachStreamHeadersIfNeeded(localTargetUrl, sObj)
                val labelName = sObj.optString("name", "").trim()
                val descLabel = sObj.optString("title", "").trim().ifBlank { sObj.optString("description", "").trim() }

                // The name and title (or description) joined with a space feed quality, audio and
                // tag detection.
                val compactDescriptionString = "$labelName $descLabel"

                // The id combines the provider id, the array index and the hash of the final URL.
                // The title is the trimmed first line of the label, or defaultTitle when that line
                // is blank. isDirectPlayable is false for infoHash-only entries.
                results += MediaStreamItem(
                    id = "${descriptor.id}_${i}_${finalHeaderTarget.hashCode()}",
                    providerId = descriptor.id,
                    providerName = descriptor.name,
                    originType = descriptor.originType,
                    title = descLabel.lineSequence().firstOrNull()?.trim().takeIf { !it.isNullOrBlank() } ?: defaultTitle,
                    description = descLabel,
                    quality = MediaStreamItem.detectQuality(compactDescriptionString, ""),
                    audio = MediaStreamItem.detectAudio(compactDescriptionString),
                    streamUrl = finalHeaderTarget,
                    infoHash = infoHashVal,
                    fileIdx = fileIdxVal,
                    tags = MediaStreamItem.extractTags(compactDescriptionString, descriptor.originType),
                    isDirectPlayable = directUrl.startsWith("http", ignoreCase = true)
                )
            }
        } catch (e: Exception) {
            Log.w(TAG, "Erro no parse de streams do provedor ${descriptor.name}: ${e.message}")
        }
        return results
    }

    /**
     * Returns the body as UTF-8 text only for 2xx responses, with a 6 s connect and 22 s read
     * timeout. Any exception yields null.
     */
    private fun executeGetRequest(endpointUrl: String): String? {
        return try {
            var connection: HttpURLConnection? = null
            try {
                val requestUrl = URL(endpointUrl)
                connection = (requestUrl.openConnection() as HttpURLConnection).apply {
                    requestMethod = "GET"
                    connectTimeout = 6000
                    readTimeout = 22000
                    setRequestProperty("Accept", "application/json")
                    setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 13) DalroTix/2.0")
                }
                // This early return still runs the finally block, so the connection is
                // disconnected.
                if (connection.responseCode !in 200..299) return null

                BufferedReader(InputStreamReader(connection.inputStream, Charsets.UTF_8)).use { reader ->
                    reader.readText()
                }
            } finally {
                connection?.disconnect()
            }
        } catch (e: Exception) {
            null
        }
    }

    suspend fun discoverAndDeduplicateProviders(context: Context): Pair<List<StreamProviderDescriptor>, List<StreamProviderDescriptor>> =
        withContext(Dispatchers.IO) {
            // The package-qualified name is needed, because an unqualified call would resolve to
            // this member and recurse.
            com.dalrotix.app.data.repository.discoverAndDeduplicateProviders(context)
        }

    /**
     * Produces a comparison key for manifest URLs. Blank input or the literal "null" gives "".
     */
    fun canonicalizeManifestUrl(rawUrl: String): String {
        var trimmed = rawUrl.trim()
        if (trimmed.isBlank() || trimmed.equals("null", ignoreCase = true)) return ""
        trimmed = trimmed.replace(Regex("^stremio://", RegexOption.IGNORE_CASE), "https://")
        trimmed = trimmed.substringBefore("?")
        trimmed = trimmed.substringBefore("#")
        trimmed = trimmed.replace(Regex("/manifest\\.json$", RegexOption.IGNORE_CASE), "")
        trimmed = trimmed.replace(Regex("manifest\\.json$", RegexOption.IGNORE_CASE), "")
        trimmed = trimmed.trimEnd('/')
        return trimmed.lowercase()
    }

    /**
     * Blank URLs, magnet links and URLs that already contain "|" are returned unchanged, so
     * headers are never attached twice.
     */
    private fun attachStreamHeadersIfNeeded(rawUrl: String, sObj: JSONObject?): String {
        if (rawUrl.isBlank() || rawUrl.startsWith("magnet:", ignoreCase = true) || rawUrl.contains("|")) {
            return rawUrl
        }

        var referer: String? = null
        var userAgent: String? = null

        // Headers come from behaviorHints.proxyHeaders.request. Keys are matched
        // case-insensitively, both referer spellings are accepted, and empty values are ignored.
        val proxyHeaders = sObj?.optJSONObject("behaviorHints")
            ?.optJSONObject("proxyHeaders")
            ?.optJSONObject("request")

        if (proxyHeaders != null) {
            proxyHeaders.keys().forEach { key ->
                val value = proxyHeaders.optString(key, "").trim()
                if (value.isNotEmpty()) {
                    when (key.lowercase()) {
                        "referer", "referrer" -> referer = value
                        "user-agent" -> userAgent = value
                    }
                }
            }
        }

        val loweredUrl = rawUrl.lowercase()
        // A fixed referer is used only when the stream supplied none and the URL contains one of
        // the listed host fragments.
        if (referer.isNullOrBlank()) {
            if (loweredUrl.contains("imgcdn.kim") || loweredUrl.contains("freecdn") || loweredUrl.contains("net52.cc") || loweredUrl.contains("netmirror")) {
                referer = "https://net52.cc/"
            } else if (loweredUrl.contains("embedplayer2.xyz") || loweredUrl.contains("comprarebom.xyz") || loweredUrl.contains("dadinhodetapioca.fun")) {
                referer = "https://saimo-tv.pages.dev/"
            }
        }

        val extra = mutableListOf<String>()
        if (!referer.isNullOrBlank()) extra.add("Referer=$referer")
        if (!userAgent.isNullOrBlank()) extra.add("User-Agent=$userAgent")

        return if (extra.isNotEmpty()) "$rawUrl|${extra.joinToString("&")}" else rawUrl
    }
}
