/*
 * Fetches and parses Stremio-style addon JSON over plain HTTP. Each public fetch cleans the addon
 * base URL, builds a path, reads the body through fetchRawHttp on the IO dispatcher, and maps the
 * Gson result to model objects or StreamSource lists. Failures come back as null or an empty list
 * rather than as thrown exceptions. Calls to the catalog worker host share one process-wide
 * cooldown deadline: fetchRawHttp sets it on HTTP 429 or on a final failed attempt, and
 * getManifest and getCatalog check it before sending anything. parseFlexibleJsonString turns
 * loosely shaped JSON into StreamSource entries by trying many alternative key names.
 */
package com.dalrotix.app.data.api

import android.util.Log
import com.dalrotix.app.data.model.StremioCatalogResponse
import com.dalrotix.app.data.model.StremioManifest
import com.dalrotix.app.data.model.StremioMetaDetail
import com.dalrotix.app.data.model.StremioMetaItem
import com.dalrotix.app.data.model.StremioMetaResponse
import com.dalrotix.app.data.model.StremioStreamResponse
import com.dalrotix.app.util.StreamSource
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Being a singleton, the cooldown deadline below is shared by every caller in the process.
 */
object StremioApiClient : StremioApiService {
    private const val TAG = "StremioApiClient"
    /**
     * Used for both the connect timeout and the read timeout, so a single attempt can take about
     * 20 seconds before it fails.
     */
    private const val TIMEOUT_MS = 10000

    // Circuit breaker for the catalog worker. When the worker rate-limits
    // (HTTP 429) or keeps failing, it is skipped for WORKER_COOLDOWN_MS.
    private const val CATALOG_WORKER_HOST = "catalog.worker.example"
    /**
     * 5 × 60 × 1000 = 300000 ms.
     */
    private const val WORKER_COOLDOWN_MS = 5 * 60 * 1000L
    /**
     * Volatile so a deadline set on one IO thread is seen on the others; the initial 0 is always
     * in the past, so there is no cooldown until the first trip.
     */
    @Volatile private var workerCooldownUntilMs = 0L

    /**
     * This is a case-insensitive substring test, so the host text counts even when it appears in
     * the path or the query.
     */
    fun isCatalogWorkerUrl(url: String): Boolean =
        url.contains(CATALOG_WORKER_HOST, ignoreCase = true)

    fun isWorkerInCooldown(): Boolean =
        System.currentTimeMillis() < workerCooldownUntilMs

    /**
     * The deadline only moves later, never earlier, and the warning is logged only when it
     * actually moves.
     */
    fun tripWorkerCooldown(reason: String) {
        val until = System.currentTimeMillis() + WORKER_COOLDOWN_MS
        if (until > workerCooldownUntilMs) {
            workerCooldownUntilMs = until
            Log.w(TAG, "Catalog worker rate-limited/unavailable ($reason); using TMDB BR fallback for 5m.")
        }
    }

    /**
     * Lenient parsing accepts some malformed JSON, such as unquoted names or single-quoted
     * strings, instead of rejecting it.
     */
    val gson: Gson = GsonBuilder()
        .setLenient()
        .create()

    fun cleanAddonBaseUrl(rawUrl: String): String {
        var clean = rawUrl.trim()
        // Strip a trailing /manifest.json
        clean = clean.replace(Regex("/manifest\\.json$", RegexOption.IGNORE_CASE), "")
        // Remove trailing slashes
        clean = clean.trimEnd('/')
        return clean
    }

    override suspend fun getManifest(addonBaseUrl: String): StremioManifest? = withContext(Dispatchers.IO) {
        try {
            // The cooldown check comes before any cleaning or network access and returns null
            // without logging.
            if (isCatalogWorkerUrl(addonBaseUrl) && isWorkerInCooldown()) return@withContext null
            val cleanUrl = cleanAddonBaseUrl(addonBaseUrl)
            val manifestUrl = "$cleanUrl/manifest.json"
            // A null here covers non-2xx codes, 429, and network failures after retries; Gson may
            // also return null for an empty body.
            val jsonStr = fetchRawHttp(manifestUrl) ?: return@withContext null
            gson.fromJson(jsonStr, StremioManifest::class.java)
        } catch (e: Exception) {
            Log.e(TAG, "Error fetching manifest from $addonBaseUrl: ${e.message}", e)
            null
        }
    }

    override suspend fun getCatalog(
        addonBaseUrl: String,
        type: String,
        catalogId: String,
        extraArgs: String?
    ): List<StremioMetaItem> = withContext(Dispatchers.IO) {
        try {
            if (isCatalogWorkerUrl(addonBaseUrl) && isWorkerInCooldown()) return@withContext emptyList()
            val cleanUrl = cleanAddonBaseUrl(addonBaseUrl)
            // URLEncoder does form encoding, turning spaces into "+", so those are rewritten as
            // %20 for a path segment. For example, "top rated" becomes "top%20rated". A literal
            // "+" in the id was already encoded as %2B, so it is left alone.
            val encodedCatalogId = catalogId.run { URLEncoder.encode(this, "UTF-8").replace("+", "%20") }
            // type and extraArgs are inserted as given. For example, extraArgs "genre=Action"
            // yields ".../catalog/movie/top/genre=Action.json".
            val catalogUrl = if (!extraArgs.isNullOrBlank()) {
                "$cleanUrl/catalog/$type/$encodedCatalogId/$extraArgs.json"
            } else {
                "$cleanUrl/catalog/$type/$encodedCatalogId.json"
            }
            val jsonStr = fetchRawHttp(catalogUrl) ?: return@withContext emptyList()
            // A response without a metas field gives an empty list.
            gson.fromJson(jsonStr, StremioCatalogResponse::class.java).metas ?: emptyList()
        } catch (e: Exception) {
            Log.e(TAG, "Error fetching catalog from $addonBaseUrl ($type/$catalogId): ${e.message}", e)
            emptyList()
        }
    }

    override suspend fun getMeta(
        addonBaseUrl: String,
        type: String,
        id: String
    ): StremioMetaDetail? = withContext(Dispatchers.IO) {
        try {
            val cleanUrl = cleanAddonBaseUrl(addonBaseUrl)
            // The id goes into the path exactly as given, without encoding.
            val metaUrl = "$cleanUrl/meta/$type/$id.json"
            val jsonStr = fetchRawHttp(metaUrl) ?: return@withContext null
            // Returns null when the response has no meta object.
            gson.fromJson(jsonStr, StremioMetaResponse::class.java).meta
        } catch (e: Exception) {
            Log.e(TAG, "Error fetching meta $id: ${e.message}", e)
            null
        }
    }

    override suspend fun getStreams(
        addonBaseUrl: String,
        type: String,
        id: String
    ): List<StreamSource> = withContext(Dispatchers.IO) {
        // Entries collect here, but any exception below discards them and returns an empty list
        // instead.
        val list = mutableListOf<StreamSource>()
        try {
            val cleanUrl = cleanAddonBaseUrl(addonBaseUrl)
            val streamUrl = "$cleanUrl/stream/$type/$id.json"
            val res = fetchRawHttp(streamUrl) ?: return@withContext emptyList()
            val stremioRes = gson.fromJson(res, StremioStreamResponse::class.java)

            stremioRes.streams?.forEachIndexed { index, stream ->
                val playUrl = when {
                    !stream.url.isNullOrBlank() -> stream.url
                    !stream.infoHash.isNullOrBlank() -> "magnet:?xt=urn:btih:${stream.infoHash}"
                    else -> ""
                }
                // Streams with neither a url nor an infoHash are skipped, but the index still
                // advances. For example, if only streams 0 and 2 are usable, the ids are
                // stremio_<id>_0 and stremio_<id>_2.
                if (playUrl.isNotBlank()) {
                    val titleText = stream.title ?: stream.name ?: "Stream $index"
                    // The order of checks matters: a title holding both "4K" and "1080p" is rated
                    // "4K". Anything unmatched, including the "Stream n" fallback, becomes "HD".
                    val qualityText = when {
                        titleText.contains("4k", true) || titleText.contains("2160p", true) -> "4K"
                        titleText.contains("1080p", true) -> "1080p"
                        titleText.contains("720p", true) -> "720p"
                        else -> "HD"
                    }
                    // Every non-magnet URL is labelled "mp4", whatever its real container.
                    list.add(
                        StreamSource(
                            id = "stremio_${id}_$index",
                            title = titleText,
                            type = type,
                            streamUrl = playUrl,
                            quality = qualityText,
                            format = if (playUrl.startsWith("magnet:")) "magnet" else "mp4",
                            name = stream.name ?: "Stremio Stream",
                            details = stream.title
                        )
                    )
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error fetching streams for $id: ${e.message}", e)
            return@withContext emptyList()
        }
        list
    }

    /**
     * Download and parse any dynamic or custom JSON array of contents.
     * Automatically detects nested objects (e.g. manifest, catalogs, streams) or direct lists.
     */
    override suspend fun parseDynamicJson(url: String): List<StreamSource> = withContext(Dispatchers.IO) {
        // Fetch failures give an empty list; parse errors are caught inside
        // parseFlexibleJsonString, which returns what it built before the error.
        try {
            val raw = fetchRawHttp(url) ?: return@withContext emptyList()
            parseFlexibleJsonString(raw)
        } catch (e: Exception) {
            Log.e(TAG, "Error downloading and parsing dynamic JSON from $url: ${e.message}", e)
            emptyList()
        }
    }

    /**
     * Works in two passes: it first gathers candidate JSON objects into contentList, then maps
     * each one to a StreamSource. Any exception is logged, and the entries built so far are
     * returned.
     */
    fun parseFlexibleJsonString(jsonString: String): List<StreamSource> {
        val list = mutableListOf<StreamSource>()
        try {
            // Gson yields null for empty input, which returns an empty list.
            val rootElement = gson.fromJson(jsonString, JsonElement::class.java) ?: return emptyList()

            val contentList = mutableListOf<JsonObject>()

            // For a top-level array, only object elements are kept; primitives and nested arrays
            // are ignored.
            if (rootElement.isJsonArray) {
                rootElement.asJsonArray.forEach { element ->
                    if (element.isJsonObject) {
                        contentList.add(element.asJsonObject)
                    }
                }
            } else if (rootElement.isJsonObject) {
                val rootObj = rootElement.asJsonObject

                // Search candidate array fields
                val candidateKeys = listOf("streams", "items", "channels", "movies", "series", "vod", "playlist", "data", "catalogs", "resources")
                // The flag records whether any known key held an array, which decides whether the
                // catch-all scan below runs.
                var foundArray = false

                // Every candidate key is checked, not just the first match, so objects under both
                // "streams" and "items" are appended, in this key order.
                candidateKeys.forEach { key ->
                    if (rootObj.has(key) && rootObj.get(key).isJsonArray) {
                        rootObj.getAsJsonArray(key).forEach { element ->
                            if (element.isJsonObject) {
                                contentList.add(element.asJsonObject)
                            }
                        }
                        foundArray = true
                    }
                }

                // Unpack manifest streams/catalogs
                if (rootObj.has("manifest") && rootObj.get("manifest").isJsonObject) {
                    // The manifest's streams and catalogs are added as well, even when top-level
                    // arrays were already found.
                    val manifestObj = rootObj.getAsJsonObject("manifest")
                    val subKeys = listOf("streams", "catalogs")
                    subKeys.forEach { key ->
                        if (manifestObj.has(key) && manifestObj.get(key).isJsonArray) {
                            manifestObj.getAsJsonArray(key).forEach { element ->
                                if (element.isJsonObject) {
                                    contentList.add(element.asJsonObject)
                                }
                            }
                            foundArray = true
                        }
                    }
                }

                // Example of the fallback: {"a":{...},"b":[{...},1]} yields two nodes, the object
                // under "a" and the first element of "b".
                if (!foundArray) {
                    // Collect every object value, and the objects inside every array value
                    rootObj.entrySet().forEach { entry ->
                        val value = entry.value
                        if (value.isJsonObject) {
                            contentList.add(value.asJsonObject)
                        } else if (value.isJsonArray) {
                            value.asJsonArray.forEach { nested ->
                                if (nested.isJsonObject) contentList.add(nested.asJsonObject)
                            }
                        }
                    }
                }
            }

            // Parse each content node flexibly
            contentList.forEachIndexed { index, obj ->
                val urlStr = optString(obj, "streamUrl", "url", "file", "link", "src", "stream", "playbackUrl")
                // The fallback number is 1-based, so the node at index 2 becomes "Mídia 3".
                val titleStr = optString(obj, "title", "name", "label", "caption", "display_name").ifBlank { "Mídia ${index + 1}" }
                // The first non-blank key in this order wins, so a plain "id" is used when no tmdb
                // or imdb key is present.
                val imdbIdStr = optString(obj, "tmdb_id", "tmdbId", "id", "imdb_id", "imdbId").takeIf { it.isNotBlank() }
                // A seasonNum or episodeNum key forces "series" even when type says "movie".
                // "live" or "channel" gives "live", and anything else, including a blank value,
                // gives "movie".
                val typeStr = optString(obj, "type", "category").lowercase().let {
                    if (it == "series" || it == "tv" || obj.has("seasonNum") || obj.has("episodeNum")) {
                        "series"
                    } else if (it == "live" || it == "channel") {
                        "live"
                    } else {
                        "movie"
                    }
                }
                val qualityStr = optString(obj, "quality", "res").ifBlank { "1080p" }
                // The year is null when the key is missing or not numeric.
                val yearInt = optInt(obj, "year")

                // Only add if it has either a stream URL or a metadata ID
                if (urlStr.isNotBlank() || imdbIdStr != null) {
                    // Only the "id" key is consulted here. The fallback index is the position in
                    // contentList, which also counts nodes skipped by the check above.
                    val generatedId = optString(obj, "id").ifBlank { "json_stream_$index" }
                    // "name" is tried before "provider", so a node with only a "name" key uses it
                    // as both title and provider.
                    val providerStr = optString(obj, "name", "provider").ifBlank { "Custom JSON" }
                    val formatStr = optString(obj, "format").ifBlank { "mp4" }

                    // A node kept only for its ID gets an empty streamUrl.
                    list.add(
                        StreamSource(
                            id = generatedId,
                            tmdbId = imdbIdStr,
                            title = titleStr,
                            year = yearInt,
                            type = typeStr,
                            streamUrl = urlStr,
                            quality = qualityStr,
                            format = formatStr,
                            name = providerStr,
                            details = titleStr
                        )
                    )
                }
            }

        } catch (e: Exception) {
            Log.e(TAG, "Error in parseFlexibleJsonString: ${e.message}", e)
        }
        return list
    }

    /**
     * Returns the trimmed text of the first key holding a non-blank primitive, so 123 becomes
     * "123". Objects, arrays, JSON null and the literal string "null" are skipped, and "" means
     * none matched.
     */
    private fun optString(obj: JsonObject, vararg keys: String): String {
        for (key in keys) {
            if (obj.has(key) && !obj.get(key).isJsonNull) {
                val el = obj.get(key)
                if (el.isJsonPrimitive) {
                    el.asString.trim().takeIf { it.isNotBlank() && it != "null" }?.let { return it }
                }
            }
        }
        return ""
    }

    /**
     * Numbers go through asInt, so 2019.5 becomes 2019. A string such as " 2019 " makes asInt
     * throw, and the trimmed fallback then parses it. Unparseable values move on to the next key.
     */
    private fun optInt(obj: JsonObject, vararg keys: String): Int? {
        for (key in keys) {
            if (obj.has(key) && !obj.get(key).isJsonNull) {
                val el = obj.get(key)
                if (el.isJsonPrimitive) {
                    try {
                        return el.asInt
                    } catch (e: Exception) {
                        el.asString.trim().toIntOrNull()?.let { return it }
                    }
                }
            }
        }
        return null
    }

    /**
     * With the default maxRetries of 1, at most two requests are made.
     */
    private fun fetchRawHttp(urlString: String, maxRetries: Int = 1): String? {
        var attempt = 0
        while (attempt <= maxRetries) {
            var connection: HttpURLConnection? = null
            // This is reset on every attempt, and the code after the try reads it to decide
            // whether to try again.
            var retryNeeded = false
            try {
                val url = URL(urlString)
                connection = url.openConnection() as HttpURLConnection
                connection.apply {
                    requestMethod = "GET"
                    connectTimeout = TIMEOUT_MS
                    readTimeout = TIMEOUT_MS
                    setRequestProperty("User-Agent", "DalroTix/1.0 (Android Native; StremioProtocol)")
                    setRequestProperty("Accept", "application/json, text/plain, */*")
                }

                val responseCode = connection.responseCode
                // The body is read as UTF-8 line by line, with "\n" added after each line, so line
                // endings are normalized and the text always ends with a newline.
                if (responseCode in 200..299) {
                    val reader = BufferedReader(InputStreamReader(connection.inputStream, "UTF-8"))
                    val response = StringBuilder()
                    reader.forEachLine { response.append(it).append('\n') }
                    reader.close()
                    return response.toString()
                } else if (responseCode == 429) {
                    Log.w(TAG, "HTTP 429 rate-limited for $urlString")
                    if (isCatalogWorkerUrl(urlString)) tripWorkerCooldown("HTTP 429")
                    return null // never retry a rate-limited response
                } else {
                    Log.w(TAG, "HTTP error $responseCode for $urlString (attempt ${attempt + 1})")
                    // Other 4xx codes are not retried; 5xx codes are. The worker cooldown is set
                    // only when the last allowed attempt fails with a 5xx.
                    retryNeeded = responseCode >= 500
                    if (retryNeeded && attempt >= maxRetries && isCatalogWorkerUrl(urlString)) {
                        tripWorkerCooldown("HTTP $responseCode")
                    }
                }
            } catch (e: Exception) {
                // Any exception here is treated as retryable, including a malformed URL or a
                // timeout.
                Log.w(TAG, "Network failure fetching $urlString (attempt ${attempt + 1}): ${e.message}")
                if (attempt >= maxRetries && isCatalogWorkerUrl(urlString)) {
                    tripWorkerCooldown(e.message ?: "network error")
                }
                retryNeeded = true
            } finally {
                // This runs on the early returns inside the try as well, so every attempt's
                // connection is released.
                connection?.disconnect()
            }

            // Example: a 503 on attempt 0 sleeps 350 ms and retries; a second failure then returns
            // null.
            if (!retryNeeded || attempt >= maxRetries) return null
            attempt++
            try {
                // This blocks the IO thread rather than suspending; the delay grows as 350 ms
                // times the attempt number.
                Thread.sleep(350L * attempt)
            } catch (_: InterruptedException) {
                // Thread.sleep clears the thread's interrupt status when it throws, and the
                // request is abandoned.
                return null
            }
        }
        // Reached only when maxRetries is negative, in which case no request is made.
        return null
    }
}
