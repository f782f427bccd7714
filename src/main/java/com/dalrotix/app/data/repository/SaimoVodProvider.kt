/*
 * Finds playable video links for a movie or episode on a remote catalog service and turns them
 * into MediaStreamItem entries. The public suspend entry point moves work onto the IO dispatcher
 * and turns any error into an empty list. Each candidate URL goes through
 * resolveCandidateForAndroidLibVlc. It asks the service's JSON endpoints for a direct link or an
 * HTTPS mirror, drops links on disabled hosts and labels what is left. The base list, the
 * disabled-host set and the catalog texts are fetched once and then kept for the life of the
 * process. Every network read goes through fetchHttpText, which returns null instead of throwing.
 */
package com.dalrotix.app.data.repository

import android.util.Log
import com.dalrotix.app.data.model.MediaStreamItem
import com.dalrotix.app.data.model.StreamOriginType
import com.dalrotix.app.data.model.StreamProviderDescriptor
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object SaimoVodProvider {
    private const val TAG = "SaimoVodProvider"
    private const val API_BASE = "https://saimo-tv.pages.dev"
    private const val CATALOG_BASE = "https://filmes-saimo.pages.dev"

    /**
     * Its id is stamped as the provider id on every MediaStreamItem this object builds.
     */
    val DESCRIPTOR = StreamProviderDescriptor(
        id = "saimo_vod_builtin",
        canonicalKey = "saimo_vod_builtin",
        name = "Saimo VOD",
        rawUrl = CATALOG_BASE,
        originType = StreamOriginType.SAIMO_VOD,
    )

    /**
     * url may be a direct media link or one of the service's API URLs; an audioVersion of exactly
     * "leg" labels results Legendado, and any other value labels them Dublado PT-BR.
     */
    internal data class RawCandidate(val url: String, val audioVersion: String)

    // Cache de textos de catálogo por URL — evita baixar o mesmo arquivo duas vezes na mesma sessão
    private val catalogTextCache = ConcurrentHashMap<String, String>()

    /**
     * Position matters: shorthand "n:path" picks entry n, and getBases can overwrite or extend
     * entries by index from indice.txt.
     */
    private val DEFAULT_BASES = listOf(
        "http://dbonline.tech-cdn.top:80/movie/YOUR_USERNAME/YOUR_PASSWORD/",
        "http://aponteiecair.lat:80/movie/YOUR_USERNAME/YOUR_PASSWORD/",
        "https://saimo-tv.pages.dev/api/stream?tipo=movie&",
        "http://dbonline.tech-cdn.top:80/series/YOUR_USERNAME/YOUR_PASSWORD/",
        "https://saimo-tv.pages.dev/api/stream?tipo=series&",
        "http://aponteiecair.lat:80/series/YOUR_USERNAME/YOUR_PASSWORD/",
        "https://saimo-tv.pages.dev/api/resolve-vod?url=http%3A%2F%2Fdbonline.tech-cdn.top%3A80%2Fseries%2FYOUR_USERNAME%2FYOUR_PASSWORD%2F",
    )

    /**
     * isHostDisabled matches these as an exact host, as a parent domain of the host, or as a
     * substring anywhere in the full URL.
     */
    private val STATIC_DISABLED_HOSTS = setOf(
        "123flmsfree.com",
        "vod-limit-media",
        "froststream.cloutteam.com",
        "cloutteam.com",
        "praia13.com",
        "pub-bda823ef358c448ea310cdf9539f9628.r2.dev",
        "cdn.hermesnewone.com",
        "speed2.megafilmeshd9.com",
        "cdn-sv01.maximaimg.online",
        "strm15.uqload.vc",
        "megaembed.com",
        "clickhost.xyz",
        "playercdnx.workers.dev",
        "203.0.113.89",
        "corruptx.org",
        "governosptx.org",
        "desativado.invalid",
        "tjtor8411.com",
        "proxy.nr3.xyz",
        "tvonhdbr.com",
        "vaiagora.vip",
        "vivlar.me",
        "up.kiwi",
        "hubby.cx",
        "hubby-dmca.com",
        "aponteiecair.lat",
    )

    @Volatile
    private var cachedBases: List<String>? = null

    @Volatile
    private var cachedDisabledHosts: Set<String>? = null

    /**
     * Runs on Dispatchers.IO because every helper below does blocking HttpURLConnection reads.
     */
    suspend fun findStreamsForMedia(
        tmdbId: Int?,
        title: String,
        originalTitle: String? = null,
        year: String? = null,
        isSeries: Boolean = false,
        seasonNum: Int? = null,
        episodeNum: Int? = null,
    ): List<MediaStreamItem> = withContext(Dispatchers.IO) {
        try {
            findStreamsForMediaInternal(
                seasonNum = seasonNum,
                episodeNum = episodeNum,
                year = year,
                title = title,
                originalTitle = originalTitle,
                tmdbId = tmdbId,
                isSeries = isSeries,
            )
        } catch (e: Exception) {
            // Any failure is logged and becomes an empty list, so callers see no streams rather
            // than an exception.
            Log.w(TAG, "Erro Saimo VOD para $title: ${e.message}")
            emptyList()
        }
    }

    // Pede ao resolvedor um espelho HTTPS para uma URL HTTP; null se não houver
    private fun resolveVodMirrorIfAvailable(httpUrl: String): String? {
        return try {
            // The HTTP URL is percent-encoded into the url parameter, and json=1 asks for a JSON
            // reply; the timeout is 2.6 s.
            val text = fetchHttpText(
                "$API_BASE/api/resolve-vod?url=" + URLEncoder.encode(httpUrl, "UTF-8") + "&json=1",
                2600,
            ) ?: return null
            val mirror = JSONObject(text).optString("url", "").trim()
            if (mirror.startsWith("https://", ignoreCase = true) &&
                !mirror.endsWith("/bloqueado.mp4", ignoreCase = true)
            ) mirror else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Chooses one of three branches by URL form (stream API, resolve-vod API or plain http/https);
     * each branch adds at most one URL, so the result holds zero or one item.
     */
    internal fun resolveCandidateForAndroidLibVlc(
        cand: RawCandidate,
        idx: Int,
        defaultTitle: String,
        isSeries: Boolean,
        sNum: Int,
        eNum: Int,
        disabledHosts: Set<String>,
    ): List<MediaStreamItem> {
        val url = cand.url.trim()
        if (url.isBlank()) return emptyList()
        val resolved = mutableListOf<String>()
        if (url.contains("saimo-tv.pages.dev/api/stream", ignoreCase = true)) {
            // Adds json=1 with "?" or "&" depending on whether a query already exists; for example
            // "…/api/stream?tipo=movie&id=5" becomes "…&id=5&json=1".
            val jsonUrl = if (!url.contains("json=1")) url + (if (url.contains("?")) "&" else "?") + "json=1" else url
            val text = fetchHttpText(jsonUrl, 3400) ?: return emptyList()
            try {
                val json = JSONObject(text)
                // A true somenteApp flag means the service offers no link for this client, so
                // nothing is returned.
                if (json.optBoolean("somenteApp", false)) return emptyList()
                val direct = json.optString("url", "").trim()
                if (direct.startsWith("http", ignoreCase = true) &&
                    !direct.endsWith("/bloqueado.mp4", ignoreCase = true)
                ) {
                    // A dbonline link is swapped for its HTTPS mirror when the resolver has one;
                    // otherwise the HTTP link is kept.
                    if (direct.contains("dbonline.tech-cdn.top", ignoreCase = true)) {
                        resolved.add(resolveVodMirrorIfAvailable(direct) ?: direct)
                    } else {
                        resolved.add(direct)
                    }
                }
            } catch (e: Exception) {
                // A body that is not valid JSON gives no items instead of propagating the parse
                // error.
                return emptyList()
            }
        } else if (url.contains("saimo-tv.pages.dev/api/resolve-vod", ignoreCase = true)) {
            // Unlike the stream branch, a failed fetch here does not return early; a null text
            // falls through to the embedded-URL fallback.
            val jsonUrl = if (url.contains("json=1")) url else url + (if (url.contains("?")) "&" else "?") + "json=1"
            val text = fetchHttpText(jsonUrl, 2600)
            val mirror = text?.let { body ->
                runCatching {
                    val u = JSONObject(body).optString("url", "").trim()
                    if (u.startsWith("https://", ignoreCase = true) &&
                        !u.endsWith("/bloqueado.mp4", ignoreCase = true)
                    ) u else null
                }.getOrNull()
            }
            if (mirror != null) {
                resolved.add(mirror)
            } else {
                // Sem espelho: usa a URL original embutida no parâmetro url=
                val encoded = url.substringAfter("url=", "").substringBefore("&")
                if (encoded.isNotBlank()) {
                    // runCatching drops malformed percent escapes, so a bad parameter just leaves
                    // resolved empty.
                    runCatching {
                        val decoded = URLDecoder.decode(encoded, "UTF-8").trim()
                        if (decoded.startsWith("http", ignoreCase = true) &&
                            !decoded.endsWith("/bloqueado.mp4", ignoreCase = true)
                        ) {
                            resolved.add(decoded)
                        }
                    }
                }
            }
        } else if ((url.startsWith("http://", ignoreCase = true) || url.startsWith("https://", ignoreCase = true)) &&
            !url.endsWith("/bloqueado.mp4", ignoreCase = true)
        ) {
            // A plain link on dbonline gets the same HTTPS-mirror substitution as in the stream
            // branch.
            if (url.contains("dbonline.tech-cdn.top", ignoreCase = true)) {
                resolved.add(resolveVodMirrorIfAvailable(url) ?: url)
            } else {
                resolved.add(url)
            }
        }

        val items = mutableListOf<MediaStreamItem>()
        val audioLabel = if (cand.audioVersion == "leg") "Legendado" else "Dublado PT-BR"
        // The disabled-host check runs after resolution, so a mirror or decoded URL on a disabled
        // host is also dropped.
        resolved.forEachIndexed { i, streamUrl ->
            if (isHostDisabled(streamUrl, disabledHosts)) return@forEachIndexed
            val lower = streamUrl.lowercase()
            val path = lower.substringBefore("?")
            // The query is stripped before the .txt test, so "…/list.txt?t=1" counts as HLS;
            // ".m3u8" and "/cdn/hls/" count anywhere in the URL.
            val isHls = lower.contains(".m3u8") || lower.contains("/cdn/hls/") || path.endsWith(".txt")
            val isHttp = lower.startsWith("http://")
            val serverLabel = when {
                lower.contains("embedplayer2.xyz") -> "EmbedPlayer HLS"
                lower.contains("comprarebom.xyz") -> "CDN HLS"
                lower.contains("dadinhodetapioca.fun") -> "CDN Multi-\u00c1udio HLS"
                lower.contains("workers.dev") -> "Cloudflare Direct"
                lower.contains("koyeb.app") -> "Koyeb Direct"
                lower.contains("vercel.app") -> "Vercel Direct"
                lower.contains("dbonline.tech-cdn.top") -> "Servidor Direto 1"
                isHttp -> "MP4 Direto"
                isHls -> "HLS Direto"
                else -> "Servidor Direto"
            }
            // For example, sNum 2 and eNum 5 give " • T2:E5"; movies get no suffix.
            val episodeSuffix = if (isSeries) " \u2022 T$sNum:E$eNum" else ""
            val tags = buildList {
                add(if (isHls) "HLS" else "MP4")
                if (isHttp) add("Direto")
            }
            // The id combines the candidate index, the resolved-URL index and the URL hash, so
            // items from different candidates differ; quality is always reported as 1080p.
            items.add(
                MediaStreamItem(
                    "saimo_vod_${idx}_${i}_${streamUrl.hashCode()}",
                    DESCRIPTOR.id,
                    "Saimo VOD",
                    StreamOriginType.SAIMO_VOD,
                    defaultTitle + episodeSuffix,
                    "Saimo VOD \u2022 $serverLabel \u2022 $audioLabel",
                    "1080p",
                    audioLabel,
                    streamUrl,
                    null,
                    null,
                    tags,
                    emptyList(),
                    emptyMap(),
                    true,
                )
            )
        }
        return items
    }

    /**
     * Merges the static set with the trimmed, lowercased entries of a remote {"hosts": [...]}
     * array; the merged set is cached even when the fetch fails, so the static-only set is then
     * kept for the process.
     */
    internal fun getDisabledHosts(): Set<String> {
        cachedDisabledHosts?.let { return it }
        val merged = HashSet<String>(STATIC_DISABLED_HOSTS)
        try {
            val text = fetchHttpText("$API_BASE/fontes-desativadas.json", 2500)
            if (!text.isNullOrBlank()) {
                val json = org.json.JSONObject(text)
                val arr = json.optJSONArray("hosts")
                if (arr != null) {
                    for (i in 0 until arr.length()) {
                        val h = arr.optString(i, "").trim().lowercase()
                        if (h.isNotEmpty()) merged.add(h)
                    }
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Falha ao consultar fontes-desativadas.json: ${e.message}")
        }
        cachedDisabledHosts = merged
        return merged
    }

    internal fun getBases(): List<String> {
        cachedBases?.let { return it }
        val bases = DEFAULT_BASES.toMutableList()
        try {
            val text = fetchCatalogText("$CATALOG_BASE/indice.txt", 3000)
            if (!text.isNullOrBlank()) {
                // The line is trimmed and must start with "base:", in any case, followed by a
                // number and a non-space token; anything after the token is ignored.
                val baseRegex = Regex("^base:\\s*(\\d+)\\s+(\\S+)", RegexOption.IGNORE_CASE)
                text.lineSequence().forEach { line ->
                    val m = baseRegex.find(line.trim()) ?: return@forEach
                    val idx = m.groupValues[1].toIntOrNull() ?: return@forEach
                    val base = m.groupValues[2].trim()
                    while (bases.size <= idx) bases.add("")
                    bases[idx] = base
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Falha ao carregar indice.txt do Saimo: ${e.message}")
        }
        cachedBases = bases
        return bases
    }

    /**
     * Turns "n:path" into bases[n] plus path. For example, "2:id=5" with the default base at index
     * 2, which already has a "?", becomes "…stream?tipo=movie&id=5". Full URLs, non-numeric
     * prefixes, missing indexes and blank bases come back unchanged.
     */
    internal fun expandShorthandUrl(raw: String, bases: List<String>): String {
        var s = raw.trim()
        if (s.isEmpty()) return ""
        if (!s.startsWith("http://", ignoreCase = true) && !s.startsWith("https://", ignoreCase = true)) {
            val colonIdx = s.indexOf(':')
            if (colonIdx > 0) {
                val prefix = s.substring(0, colonIdx)
                val indexNum = prefix.toIntOrNull()
                if (indexNum != null) {
                    val base = bases.getOrNull(indexNum) ?: return s
                    if (base.isNotBlank()) {
                        val rest = s.substring(colonIdx + 1).trim()
                        // The rest counts as having an extension if it has a 2–4 character suffix
                        // at its end or before "?". For example, "ep1.mkv" and "ep1.m3u8?x" keep
                        // their form, while "ep1" becomes "ep1.mp4".
                        val hasExt = base.contains("?") || Regex("\\.\\w{2,4}(\\?|\$)").containsMatchIn(rest)
                        s = base + if (hasExt) rest else "$rest.mp4"
                    }
                }
            }
        }
        return s
    }

    /**
     * A URL that java.net.URL cannot parse counts as disabled; for example, host "a.cdn.com"
     * matches the entry "cdn.com" through the suffix test.
     */
    private fun isHostDisabled(urlStr: String, disabledHosts: Set<String>): Boolean {
        return try {
            val host = URL(urlStr).host.lowercase()
            val full = urlStr.lowercase()
            disabledHosts.any { disabled ->
                host == disabled || host.endsWith(".$disabled") || full.contains(disabled)
            }
        } catch (e: Exception) {
            true
        }
    }

    /**
     * Accents and leading non-alphanumerics are stripped before taking the first letter. For
     * example, "Ébano" gives "E", while "123" or a blank title gives "%23", which is the
     * percent-encoded "#".
     */
    internal fun getLetterKey(title: String?): String {
        if (title.isNullOrBlank()) return "%23"
        var n = title
        n = java.text.Normalizer.normalize(n, java.text.Normalizer.Form.NFD)
        n = n.replace(Regex("[\\p{InCombiningDiacriticalMarks}]"), "")
        n = n.replace(Regex("^[^a-zA-Z0-9]+"), "").trim()
        if (n.isEmpty()) return "%23"
        val first = n[0].uppercaseChar()
        return if (first in 'A'..'Z') first.toString() else "%23"
    }

    internal fun stripYearFromTitle(rawTitle: String): Pair<String, Int?> {
        var t = rawTitle
            .replace("&amp;", "&")
            .replace("&quot;", "\"")
            .replace("&#39;", "'")
            .replace("&apos;", "'")
            .trim()
        var year: Int? = null
        // Only a parenthesised four-digit year at the very end is taken. For example, "Tom &amp;
        // Jerry (1992)" becomes ("Tom & Jerry", 1992), while "1992 Tom" keeps its number.
        val m = Regex("\\((\\d{4})\\)\\s*$").find(t)
        if (m != null) {
            year = m.groupValues[1].toIntOrNull()
            t = t.replace(Regex("\\s*\\(\\d{4}\\)\\s*$"), "").trim()
        }
        return Pair(t, year)
    }

    /**
     * For example, "Amélie: O Filme!" loses its accent, is lowercased, has ":" and "!" turned into
     * spaces and its runs of spaces collapsed, which gives "amelie o filme".
     */
    internal fun normalizeForMatch(input: String): String {
        if (input.isBlank()) return ""
        var s = java.text.Normalizer.normalize(input, java.text.Normalizer.Form.NFD)
        s = s.replace(Regex("[\\p{InCombiningDiacriticalMarks}]"), "")
        s = s.lowercase()
        s = s.replace(Regex("[^a-z0-9\\s]"), " ")
        s = s.replace(Regex("\\s+"), " ").trim()
        return s
    }

    /**
     * Only non-blank text is cached, so a failed or empty fetch is retried on the next call;
     * entries are never evicted.
     */
    internal fun fetchCatalogText(urlString: String, timeoutMs: Int = 3800): String? {
        catalogTextCache[urlString]?.let { return it }
        val text = fetchHttpText(urlString, timeoutMs)
        if (!text.isNullOrBlank()) catalogTextCache[urlString] = text
        return text
    }

    /**
     * Each timeout applies separately to connecting and to reading; any exception or non-2xx
     * status returns null.
     */
    private fun fetchHttpText(urlString: String, timeoutMs: Int = 3800): String? {
        var conn: HttpURLConnection? = null
        return try {
            conn = (URL(urlString).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = timeoutMs
                readTimeout = timeoutMs
                instanceFollowRedirects = true
                setRequestProperty("User-Agent", "DalroTix-Android/2.0")
                setRequestProperty("Accept", "application/json, text/plain, */*")
            }
            // An early return here still runs the finally block, so the connection is always
            // disconnected.
            if (conn.responseCode !in 200..299) return null
            BufferedReader(InputStreamReader(conn.inputStream, Charsets.UTF_8)).use { it.readText() }
        } catch (e: Exception) {
            null
        } finally {
            conn?.disconnect()
        }
    }
}
