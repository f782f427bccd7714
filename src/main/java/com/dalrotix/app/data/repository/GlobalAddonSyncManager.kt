/*
 * Keeps the globally configured stream add-ons and M3U/IPTV lists in step with a Supabase table,
 * falling back to an HTTP backend. It holds the results in memory, in StateFlows and in
 * SharedPreferences, and mirrors them as playlists in the Room database. syncNow is the central
 * path: under syncMutex it fetches add-ons, caches them, writes them into Room and repairs the
 * active add-on pointer. It then calls syncGlobalM3uNow, which under m3uSyncMutex fetches list
 * metadata, rewrites the global M3U playlist rows and downloads and indexes each list into a
 * per-playlist file. initializeOnBoot fills memory from the cache before launching a sync,
 * syncIfStaleInBackground throttles repeat syncs using two timestamps, and globalM3uSyncVersion
 * tells observers when Room rows changed.
 */
package com.dalrotix.app.data.repository

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.room.withTransaction
import com.dalrotix.app.BuildConfig
import com.dalrotix.app.data.local.AppDatabase
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.PlaylistType
import com.dalrotix.app.data.parser.M3UParseResult
import com.dalrotix.app.data.parser.M3UParser
import com.dalrotix.app.ui.screens.SupabaseAuthManager
import com.dalrotix.app.util.StreamResolver
import io.github.jan.supabase.gotrue.auth
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.PushbackInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

/**
 * Synchronizes global add-ons and M3U lists from the backend API and Supabase REST,
 * with a local SharedPreferences cache for offline use.
 */
object GlobalAddonSyncManager {
    private const val TAG = "GlobalAddonSyncManager"
    private const val PREFS_NAME = "dalrotix_global_addons_prefs"
    /**
     * Both saveAddonsToLocalCache and saveGlobalM3uToLocalCache write this key, so it holds the
     * time of whichever cache was saved most recently, not of one kind in particular.
     */
    private const val KEY_LAST_SYNC_MS = "last_sync_timestamp_ms"
    private const val KEY_CACHED_ADDONS_JSON = "cached_global_addons_json"
    private const val KEY_DISABLED_ADDONS_JSON = "cached_disabled_addons_json"
    /**
     * Room playlist ids for synced add-ons are this prefix plus the add-on id;
     * injectGlobalAddonsIntoEngine deletes any row carrying the prefix whose id is not in the
     * current active set.
     */
    private const val GLOBAL_PLAYLIST_PREFIX = "global_addon_"
    // M3U / IPTV cache keys
    private const val KEY_CACHED_GLOBAL_M3U_JSON = "cached_global_m3u_json"
    // Reserved Supabase record slots for storing global M3U/IPTV lists
    private const val GLOBAL_M3U_CONFIG_NAME = "__CONFIG_GLOBAL_M3U_LISTS__"
    // M3U content (data-only) cache TTL: 24 hours
    private const val GLOBAL_M3U_CONTENT_TTL_MS = 86_400_000L
    // Prefix used to namespace global M3U playlists in Room DB
    const val GLOBAL_M3U_PREFIX = "global_m3u_"

    /**
     * The SupervisorJob keeps one failed launched sync from cancelling the scope, so later
     * launches still run. The scope is held by this object and is not tied to any screen or
     * lifecycle.
     */
    internal val syncScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * syncMutex serializes the add-on fetch, cache and Room injection, while m3uSyncMutex
     * separately serializes M3U syncs and single-playlist refreshes. syncNow releases the first
     * lock before taking the second, so the two locks are never nested.
     */
    internal val syncMutex = Mutex()
    internal val m3uSyncMutex = Mutex()

    @Volatile
    internal var inMemoryAddons: List<GlobalAddon> = emptyList()

    /**
     * Empty also means "not loaded" here: getDisabledAddonUrls reloads from SharedPreferences on
     * each call while the set is empty.
     */
    @Volatile
    internal var inMemoryDisabledUrls: Set<String> = emptySet()

    @Volatile
    internal var inMemoryGlobalM3u: List<GlobalM3uList> = emptyList()

    /**
     * Set from the cache at boot and after each successful fetch; a failed fetch leaves the last
     * emitted list in place.
     */
    internal val _globalAddonsFlow = MutableStateFlow<List<GlobalAddon>>(emptyList())
    val globalAddonsFlow: StateFlow<List<GlobalAddon>> = _globalAddonsFlow.asStateFlow()

    /**
     * Updated at boot from the cache and after each successful M3U metadata fetch, before the Room
     * rows and downloaded content are rewritten.
     */
    internal val _globalM3uFlow = MutableStateFlow<List<GlobalM3uList>>(emptyList())
    val globalM3uFlow: StateFlow<List<GlobalM3uList>> = _globalM3uFlow.asStateFlow()

    // Emits a counter bumped each time global M3U lists are inserted/updated/removed
    // in Room DB, so observers can refresh UI data immediately.
    private val _globalM3uSyncVersion = MutableStateFlow(0L)
    /**
     * The counter only grows, so each bump is a new value, but a slow collector of this StateFlow
     * may see only the latest count rather than every step.
     */
    val globalM3uSyncVersion: StateFlow<Long> = _globalM3uSyncVersion.asStateFlow()

    // ── M3U data-only cache directory ────────────────────────────────────────

    fun getGlobalM3uCacheDir(context: Context): File {
        // The directory sits under the app's private files directory and is created on demand on
        // each call if missing; the mkdirs result is not checked.
        val dir = File(context.applicationContext.filesDir, "global_m3u_cache")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    /**
     * The data file and its index (below) transform the playlist id the same way, so the pair
     * always shares one base name; downloadAndParseM3u also places a ".tmp" sibling beside the
     * data file.
     */
    fun getCachedM3uFile(context: Context, playlistId: String): File {
        val safe = playlistId.replace(Regex(""), "_")
        return File(getGlobalM3uCacheDir(context), "$safe")
    }

    fun getCachedIndexFile(context: Context, playlistId: String): File {
        val safe = playlistId.replace(Regex(""), "_")
        return File(getGlobalM3uCacheDir(context), "$safe.idx")
    }

    /** Bumps the sync version flow so observers reload. */
    internal fun notifyGlobalM3uRoomUpdated() {
        _globalM3uSyncVersion.value = _globalM3uSyncVersion.value + 1
    }

    /**
     * Canonicalizes a raw add-on URL to match Supabase configuration keys.
     */
    fun canonicalizeUrl(rawUrl: String): String {
        var url = rawUrl.trim()
        if (url.isBlank() || url.equals("null", ignoreCase = true)) return ""
        url = url.replace(Regex("""^stremio://""", RegexOption.IGNORE_CASE), "https://")
        url = url.substringBefore("?").substringBefore("#")
        url = url.replace(Regex("""/manifest\.json$""", RegexOption.IGNORE_CASE), "")
        url = url.replace(Regex("""manifest\.json$""", RegexOption.IGNORE_CASE), "")
        url = url.trimEnd('/')
        // Lowercased so comparisons are case-insensitive
        return url.lowercase(Locale.ROOT)
    }

    /**
     * Verifica spoofs ou endereços desativados em configs.
     */
    fun isAddonDisabled(context: Context, url: String?): Boolean {
        // A null or blank URL is never reported as disabled.
        if (url.isNullOrBlank()) return false

        val rawLower = url.trim().lowercase(Locale.ROOT)
        // This fixed host substring is checked on the raw lowercased URL before canonicalization,
        // so it disables the add-on whatever the server-side configuration says.
        if (rawLower.contains("fenixtv.fenixhub.online")) return true

        val canonical = canonicalizeUrl(url)
        if (canonical.isBlank()) return false

        val baseUrl = canonical.replace(Regex("""/(stream|catalog|meta)/.*$""", RegexOption.IGNORE_CASE), "").trimEnd(*charArrayOf())
        val disabled = getDisabledAddonUrls(context)
        // Fast path: a direct set lookup of the canonical URL or its base.
        if (disabled.contains(canonical) || (baseUrl.isNotBlank() && disabled.contains(baseUrl))) {
            return true
        }
        if (disabled.isNotEmpty()) {
            for (dis in disabled) {
                val disCanonical = canonicalizeUrl(dis)
                if (disCanonical.isBlank()) continue
                if (canonical == disCanonical || baseUrl == disCanonical || canonical.startsWith("$disCanonical/")) {
                    return true
                }
            }
        }
        return false
    }

    fun getDisabledAddonUrls(context: Context): Set<String> {
        // Lazy load: the first call fills the memory copy from SharedPreferences, and later calls
        // return it while it is non-empty.
        if (inMemoryDisabledUrls.isNotEmpty()) {
            return inMemoryDisabledUrls
        }
        val appContext = context.applicationContext
        inMemoryDisabledUrls = loadCachedDisabledUrls(appContext)
        return inMemoryDisabledUrls
    }

    /**
     * Inicialização on-boot: hidrata rapidamente do cache local e dispara sync
     * em background sem bloquear a UI.
     */
    fun initializeOnBoot(context: Context, onSynced: ((List<GlobalAddon>) -> Unit)? = null) {
        val appContext = context.applicationContext
        val prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val lastSyncMs = prefs.getLong(KEY_LAST_SYNC_MS, 0L)

        val cached = loadCachedAddons(appContext)
        // Disabled URLs are always replaced from the cache here, whereas the add-on and M3U lists
        // below only fill memory when it is still empty, so a sync that already finished is not
        // overwritten by older cached data.
        inMemoryDisabledUrls = loadCachedDisabledUrls(appContext)
        if (cached.isNotEmpty() && inMemoryAddons.isEmpty()) {
            inMemoryAddons = cached
            _globalAddonsFlow.value = cached
        }

        val cachedM3u = loadCachedGlobalM3uLists(appContext)
        if (cachedM3u.isNotEmpty() && inMemoryGlobalM3u.isEmpty()) {
            inMemoryGlobalM3u = cachedM3u
            _globalM3uFlow.value = cachedM3u
        }

        // Seeds both throttle timestamps from the persisted sync time only when some cache exists,
        // so syncIfStaleInBackground measures staleness from the age of that cached data.
        if (lastSyncMs > 0L && (cached.isNotEmpty() || cachedM3u.isNotEmpty())) {
            lastInMemorySyncMs = lastSyncMs
            lastGlobalM3uSyncAttemptMs = lastSyncMs
        }

        // Fire-and-forget. onSynced runs on an IO thread with the fresh list, or with the
        // in-memory list when the fresh one is empty; it is skipped when both are empty.
        syncScope.launch {
            val fresh = syncNow(appContext)
            if (fresh.isNotEmpty() || inMemoryAddons.isNotEmpty()) {
                onSynced?.invoke(if (fresh.isNotEmpty()) fresh else inMemoryAddons)
            }
        }
    }

    /**
     * Set at every add-on fetch attempt in syncNow, whether it succeeds or fails.
     */
    @Volatile
    internal var lastInMemorySyncMs = 0L
    /**
     * Set at the start of every syncGlobalM3uNow call, before its fetch.
     */
    @Volatile
    internal var lastGlobalM3uSyncAttemptMs = 0L
    /**
     * Two minutes, i.e. 120,000 ms.
     */
    private const val AUTO_RESYNC_TTL_MS = 2 * 60 * 1000L

    /**
     * Lightweight foreground hook: keeps global add-ons fresh without blocking the UI.
     * Skips the sync while both the add-on and M3U syncs are newer than [maxAgeMs].
     */
    fun syncIfStaleInBackground(context: Context, maxAgeMs: Long = AUTO_RESYNC_TTL_MS) {
        val appContext = context.applicationContext
        val now = System.currentTimeMillis()

        // When nothing is recorded in memory yet (for example initializeOnBoot did not seed it),
        // the persisted time is used for both timestamps. Unlike boot, this does not first check
        // that any cache exists.
        if (lastInMemorySyncMs <= 0L) {
            val prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val lastSyncMs = prefs.getLong(KEY_LAST_SYNC_MS, 0L)
            if (lastSyncMs > 0L) {
                lastInMemorySyncMs = lastSyncMs
                lastGlobalM3uSyncAttemptMs = lastSyncMs
            }
        }

        // Either timestamp being stale triggers a full syncNow, which refetches both kinds.
        // Example with maxAgeMs 120,000: add-ons synced 100 s ago and M3U 130 s ago gives m3uStale
        // true, so both are fetched again.
        val m3uStale = now - lastGlobalM3uSyncAttemptMs >= maxAgeMs
        val addonsStale = now - lastInMemorySyncMs >= maxAgeMs
        if (!addonsStale && !m3uStale) return

        // Calls that arrive close together each launch their own sync; the mutexes inside syncNow
        // only serialize them.
        syncScope.launch {
            syncNow(appContext)
        }
    }

    /**
     * Ensures global add-ons/M3U are synced before the UI continues.
     * M3U catalog re-downloads are throttled to ~24h unless [forceM3uDownload] is true.
     */
    suspend fun syncNow(
        context: Context,
        forceRefresh: Boolean = false,
        forceM3uDownload: Boolean = forceRefresh
    ): List<GlobalAddon> = withContext(Dispatchers.IO) {
        val appContext = context.applicationContext
        // The backend is asked only when Supabase returns null (network error, non-2xx reply or
        // unparseable body). An empty but valid Supabase result is non-null, counts as success and
        // clears all global add-ons.
        val addons = syncMutex.withLock {
            val fetched = fetchAddonsFromSupabase() ?: fetchAddonsFromBackendApi()
            // Stamped even when both fetches failed, so a failed sync also holds off
            // syncIfStaleInBackground for maxAgeMs.
            lastInMemorySyncMs = System.currentTimeMillis()
            if (fetched == null) {
                // On failure the cached add-ons are returned without touching the flow, the
                // disabled set or Room.
                getCachedGlobalAddonsSync(appContext)
            } else {
                val (active, disabled) = fetched
                // SharedPreferences are written first, then memory and the flow, then Room.
                // injectGlobalAddonsIntoEngine relies on inMemoryDisabledUrls already holding the
                // new set, because isAddonDisabled reads it.
                saveAddonsToLocalCache(appContext, active)
                saveDisabledAddonsToLocalCache(appContext, disabled)
                inMemoryAddons = active
                inMemoryDisabledUrls = disabled
                _globalAddonsFlow.value = active
                injectGlobalAddonsIntoEngine(appContext, active, disabled)
                active
            }
        }
        // Runs after syncMutex is released; its result is discarded. forceRefresh only supplies
        // the default for forceM3uDownload and has no other effect on the add-on fetch.
        syncGlobalM3uNow(appContext, forceM3uDownload)
        addons
    }

    suspend fun getActiveGlobalAddons(context: Context): List<GlobalAddon> = withContext(Dispatchers.IO) {
        // A full sync, including the M3U lists, happens only when neither memory nor
        // SharedPreferences hold any add-ons.
        val cached = getCachedGlobalAddonsSync(context)
        if (cached.isNotEmpty()) cached else syncNow(context)
    }

    /**
     * Unlike syncNow, loading from SharedPreferences here fills memory but does not emit to
     * globalAddonsFlow.
     */
    fun getCachedGlobalAddonsSync(context: Context): List<GlobalAddon> {
        if (inMemoryAddons.isNotEmpty()) {
            return inMemoryAddons
        }
        val appContext = context.applicationContext
        val cached = loadCachedAddons(appContext)
        if (cached.isNotEmpty()) {
            inMemoryAddons = cached
        }
        return cached
    }

    /** The synced add-ons as last cached (a JSON array of name/url/is_active), or null. */
    fun fetchGlobalJson(context: Context): String? =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_CACHED_ADDONS_JSON, null)

    /** True for a subscriber account, as the signed-in profile last cached it. */
    fun isPremiumMaster(context: Context): Boolean = SupabaseAuthManager.isCachedPremium(context)

    private fun fetchSupabaseGet(endpoint: String, label: String): String? {
        // Any failure while reading the signed-in session token is swallowed, and the request then
        // uses only the anon key.
        val authToken = runCatching { SupabaseAuthManager.client.auth.currentAccessTokenOrNull() }.getOrNull()
        // The user's token is tried first and the anon key second; the list has one entry when
        // there is no session or the token equals the key.
        val tokensToTry = if (!authToken.isNullOrBlank() && authToken != BuildConfig.SUPABASE_KEY) {
            listOf(authToken, BuildConfig.SUPABASE_KEY)
        } else {
            listOf(BuildConfig.SUPABASE_KEY)
        }

        for (token in tokensToTry) {
            var connection: HttpURLConnection? = null
            try {
                connection = URL(endpoint).openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.connectTimeout = 8000
                connection.readTimeout = 8000
                connection.setRequestProperty("apikey", BuildConfig.SUPABASE_KEY)
                connection.setRequestProperty("Authorization", "Bearer $token")
                connection.setRequestProperty("Accept", "application/json")
                connection.setRequestProperty("Cache-Control", "no-cache")

                val status = connection.responseCode
                // The first 2xx reply ends the loop with its full body read as UTF-8.
                if (status in 200..299) {
                    return BufferedReader(InputStreamReader(connection.inputStream, Charsets.UTF_8)).use { it.readText() }
                }

                Log.w(TAG, "Supabase $label retornou HTTP $status")
                // Only 401 and 403 move on to the next token; any other status, or any exception,
                // returns null at once. So the anon key is tried only after the user token is
                // rejected, and null comes back if every token is rejected.
                if (status == 401 || status == 403) {
                    continue
                }
                return null
            } catch (e: Exception) {
                Log.w(TAG, "Falha ao consultar $label no Supabase: ${e.message}")
                return null
            } finally {
                // Runs on return and on continue alike, so each attempt's connection is closed
                // before the next one opens.
                connection?.disconnect()
            }
        }

        return null
    }

    internal fun fetchAddonsFromSupabase(): Pair<List<GlobalAddon>, Set<String>>? {
        // Rows come newest first, and parseAddonsResponse keeps only the first row per canonical
        // URL, so the newest row wins a duplicate.
        val endpoint = BuildConfig.SUPABASE_URL.trimEnd(*charArrayOf()) +
            "/rest/v1/default_addons?select=id,name,url,is_active,created_at&order=created_at.desc"
        val rawJson = fetchSupabaseGet(endpoint, "default_addons") ?: return null
        return parseAddonsResponse(rawJson)
    }

    internal fun fetchAddonsFromBackendApi(): Pair<List<GlobalAddon>, Set<String>>? {
        var backendBase: String? = "https://backend.example"
        var connection: HttpURLConnection? = null
        try {
            backendBase = "https://backend.example".trimEnd(*charArrayOf())
        } catch (_: Throwable) {}
        
        if (backendBase.isNullOrBlank()) return null
        try {
            // Any non-2xx status or exception returns null without logging, which syncNow treats
            // the same as "no data".
            val endpoint = "$backendBase/api/addons/default"
            connection = URL(endpoint).openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("Cache-Control", "no-cache")
            connection.setRequestProperty("X-Client-Platform", "android-native")

            val status = connection.responseCode
            if (status !in 200..299) return null

            val rawJson = BufferedReader(InputStreamReader(connection.inputStream, Charsets.UTF_8)).use { it.readText() }
            return parseAddonsResponse(rawJson)
        } catch (e: Exception) {
            return null
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * Parses add-ons either from a Supabase row array or from a backend object
     * with "platforms", "addons"/"data" and "disabled_addons".
     */
    private fun parseAddonsResponse(rawJson: String): Pair<List<GlobalAddon>, Set<String>>? {
        var content = rawJson.trim()
        val activeAddons = mutableListOf<GlobalAddon>()
        val disabledUrls = mutableSetOf<String>()
        val seenUrls = mutableSetOf<String>()

        try {
            val platformsMap = mutableMapOf<String, Boolean>()
            // Array shape: the first pass finds the platforms config row; the second builds the
            // add-on list using that map.
            if (content.startsWith("[")) {
                val array = JSONArray(content)
                // Extrai configuração global
                for (i in 0 until array.length()) {
                    val obj = array.optJSONObject(i) ?: continue
                    val name = obj.optString("name", "")
                    // The config row carries a JSON object in its url field, optionally as a
                    // percent-encoded JSON data URI. Keys are add-on ids or URLs, and each value's
                    // "android" flag defaults to true. Only the first such row is read, and a
                    // parse error leaves the map partly filled.
                    if (name.trim() == "__CONFIG_ADDONS_PLATFORMS__") {
                        var configUrlRaw = obj.optString("url", "").trim()
                        try {
                            if (configUrlRaw.startsWith("data:application/json,")) {
                                val encoded = configUrlRaw.substring("data:application/json,".length)
                                configUrlRaw = Uri.decode(encoded)
                            }
                            val configObj = JSONObject(configUrlRaw)
                            val keys = configObj.keys()
                            while (keys.hasNext()) {
                                val key = keys.next()
                                val entry = configObj.optJSONObject(key)
                                if (entry != null) {
                                    val normKey = key.trim().lowercase(Locale.ROOT)
                                    val androidActive = entry.optBoolean("android", true)
                                    platformsMap[normKey] = androidActive
                                    val canonicalKey = canonicalizeUrl(normKey)
                                    if (canonicalKey.isNotBlank() && canonicalKey.startsWith("http")) {
                                        platformsMap[canonicalKey] = androidActive
                                    }
                                }
                            }
                        } catch (_: Exception) {}
                        break
                    }
                }
                
                for (i in 0 until array.length()) {
                    val obj = array.optJSONObject(i) ?: continue
                    val urlVal = obj.optString("url", "").trim()
                    val canonicalUrl = canonicalizeUrl(urlVal)
                    // Rows without a usable URL are skipped; config rows are skipped by the name
                    // check just below.
                    if (canonicalUrl.isBlank()) continue

                    val name = obj.optString("name", "").trim()
                    // Every reserved "__CONFIG_" row is skipped, including the one that holds the
                    // global M3U lists.
                    if (name.startsWith("__CONFIG_")) continue

                    val idVal = obj.optString("", "").trim().lowercase(Locale.ROOT)
                    // Lookup order is idVal, then the canonical URL, then the raw lowercased URL;
                    // the first hit decides.
                    var androidActive = platformsMap[idVal]
                    if (androidActive == null) {
                        androidActive = platformsMap[canonicalUrl]
                    }
                    if (androidActive == null) {
                        androidActive = platformsMap[urlVal.lowercase(Locale.ROOT)]
                    }

                    // Array shape: a platform flag overrides the row's is_active, and a row with
                    // neither counts as active.
                    val isAddonActive = if (androidActive != null) androidActive else obj.optBoolean("is_active", true)

                    if (!isAddonActive) {
                        disabledUrls.add(canonicalUrl)
                    } else {
                        // Dedupes active rows by canonical URL, keeping the first occurrence.
                        if (!seenUrls.add(canonicalUrl)) continue
                        // The fallback id uses String.hashCode, which is deterministic, so the
                        // same URL always yields the same id and the same Room playlist id.
                        val safeId = obj.optString("", "").ifBlank { "global_${canonicalUrl.hashCode()}" }
                        val displayName = name.ifBlank { "DalroTix Add-on Global" }
                        val createdAtVal = obj.optString("created_at", "").let {
                            if (it.isBlank() || it == "null") null else it
                        }
                        activeAddons.add(
                            GlobalAddon(
                                id = safeId,
                                name = displayName,
                                url = normalizeManifestUrl(urlVal),
                                isActive = true,
                                createdAt = createdAtVal
                            )
                        )
                    }
                }
            } else if (content.startsWith("{")) {
                // Object shape, as returned by the backend.
                val root = JSONObject(content)
                val platformsObj = root.optJSONObject("platforms")
                if (platformsObj != null) {
                    val keys = platformsObj.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        val entry = platformsObj.optJSONObject(key)
                        if (entry != null) {
                            val normKey = key.trim().lowercase(Locale.ROOT)
                            val androidActive = entry.optBoolean("android", true)
                            platformsMap[normKey] = androidActive
                            val canonicalKey = canonicalizeUrl(normKey)
                            if (canonicalKey.isNotBlank() && canonicalKey.startsWith("http")) {
                                platformsMap[canonicalKey] = androidActive
                            }
                        }
                    }
                }

                val array = root.optJSONArray("addons") ?: root.optJSONArray("data")
                if (array != null) {
                    for (i in 0 until array.length()) {
                        val obj = array.optJSONObject(i) ?: continue
                        val urlVal = obj.optString("url", "").trim()
                        val canonicalUrl = canonicalizeUrl(urlVal)
                        if (canonicalUrl.isBlank()) continue

                        val name = obj.optString("name", "").trim()
                        if (name.startsWith("__CONFIG_")) continue

                        val idVal = obj.optString("", "").trim().lowercase(Locale.ROOT)
                        var androidActive = platformsMap[idVal]
                        if (androidActive == null) {
                            androidActive = platformsMap[canonicalUrl]
                        }
                        if (androidActive == null) {
                            androidActive = platformsMap[urlVal.lowercase(Locale.ROOT)]
                        }

                        // Object shape: only an explicit android=false disables an add-on; the
                        // row's is_active is not consulted here, unlike the array shape.
                        if (androidActive != null && !androidActive) {
                            disabledUrls.add(canonicalUrl)
                        } else {
                            if (!seenUrls.add(canonicalUrl)) continue
                            val safeId = obj.optString("", "").ifBlank { "global_${canonicalUrl.hashCode()}" }
                            val displayName = name.ifBlank { "DalroTix Add-on Global" }
                            val createdAtVal = obj.optString("created_at", "").let {
                                if (it.isBlank() || it == "null") null else it
                            }
                            activeAddons.add(
                                GlobalAddon(
                                    id = safeId,
                                    name = displayName,
                                    url = normalizeManifestUrl(urlVal),
                                    isActive = true,
                                    createdAt = createdAtVal
                                )
                            )
                        }
                    }
                }
                
                val disabledArr = root.optJSONArray("disabled_addons")
                if (disabledArr != null) {
                    for (i in 0 until disabledArr.length()) {
                        val item = disabledArr.opt(i)
                        // disabled_addons entries may be objects with a "url" field or plain
                        // strings; both are stored canonically.
                        val urlVal = if (item is JSONObject) item.optString("url", "") else item?.toString() ?: ""
                        val canonical = canonicalizeUrl(urlVal)
                        if (canonical.isNotBlank()) {
                            disabledUrls.add(canonical)
                        }
                    }
                }
            } else {
                // Any body that starts with neither '[' nor '{' yields null, which callers treat
                // as a failed fetch.
                return null
            }

            // Empty lists are a valid result and differ from null: callers apply them and so clear
            // what was there before.
            return Pair(activeAddons, disabledUrls)
        } catch (e: Exception) {
            Log.e(TAG, "Erro no parse de add-ons: ${e.message}")
            return null
        }
    }

    fun normalizeManifestUrl(rawUrl: String): String {
        var cleaned = rawUrl.trim()
        if (cleaned.isBlank() || cleaned == "null") return ""
        cleaned = cleaned.replace(Regex("""^stremio://""", RegexOption.IGNORE_CASE), "https://")
        return cleaned
    }

    internal fun saveAddonsToLocalCache(context: Context, addons: List<GlobalAddon>) {
        try {
            // Stored as a JSON array so that loadCachedAddons can read it back through the array
            // branch of parseAddonsResponse.
            val jsonArray = JSONArray()
            for (addon in addons) {
                val obj = JSONObject()
                obj.put("", addon.id)
                obj.put("name", addon.name)
                obj.put("url", addon.url)
                obj.put("is_active", addon.isActive)
                // A null createdAt is written as "", which the parser maps back to null.
                obj.put("created_at", addon.createdAt ?: "")
                jsonArray.put(obj)
            }
            val sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            // apply() commits asynchronously; the sync timestamp is stamped together with the
            // list.
            sharedPrefs.edit()
                .putString(KEY_CACHED_ADDONS_JSON, jsonArray.toString())
                .putLong(KEY_LAST_SYNC_MS, System.currentTimeMillis())
                .apply()
        } catch (e: Exception) {
            Log.w(TAG, "Erro ao salvar cache local de add-ons globais: ${e.message}")
        }
    }

    internal fun saveDisabledAddonsToLocalCache(context: Context, disabledUrls: Set<String>) {
        try {
            val jsonArray = JSONArray()
            for (url in disabledUrls) {
                // The set is always written, so an empty server-side set also clears the cached
                // one.
                jsonArray.put(url)
            }
            val sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            sharedPrefs.edit()
                .putString(KEY_DISABLED_ADDONS_JSON, jsonArray.toString())
                .apply()
        } catch (e: Exception) {
            Log.w(TAG, "Erro ao salvar cache de add-ons desativados: ${e.message}")
        }
    }

    fun loadCachedAddons(context: Context): List<GlobalAddon> {
        try {
            val sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val jsonStr = sharedPrefs.getString(KEY_CACHED_ADDONS_JSON, null)
            if (jsonStr.isNullOrBlank()) return emptyList()
            // Cached rows have is_active true and no config row, so every row except a duplicate
            // URL comes back as an active add-on.
            return parseAddonsResponse(jsonStr)?.first ?: emptyList()
        } catch (e: Exception) {
            Log.w(TAG, "Erro ao ler cache local de add-ons globais: ${e.message}")
            return emptyList()
        }
    }

    fun loadCachedDisabledUrls(context: Context): Set<String> {
        try {
            val sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            // A missing key or corrupt JSON gives an empty set, and blank entries are dropped.
            val jsonStr = sharedPrefs.getString(KEY_DISABLED_ADDONS_JSON, null) ?: return emptySet()
            val jsonArray = JSONArray(jsonStr)
            val set = mutableSetOf<String>()
            for (i in 0 until jsonArray.length()) {
                val url = jsonArray.optString(i, "").trim()
                if (url.isNotBlank()) set.add(url)
            }
            return set
        } catch (_: Exception) {
            return emptySet()
        }
    }

    internal suspend fun injectGlobalAddonsIntoEngine(context: Context, activeGlobalAddons: List<GlobalAddon>, disabledUrls: Set<String>) {
        try {
            val db = AppDatabase.getDatabase(context)
            val dao = db.playlistDao()
            val currentPlaylists = dao.getAllPlaylists()

            // Row ids come from add-on ids, so a changed id on the server removes the old row and
            // inserts a new one.
            val expectedGlobalIds = activeGlobalAddons.map { "$GLOBAL_PLAYLIST_PREFIX${it.id}" }.toSet()
            val activeCanonicalUrls = activeGlobalAddons.map { canonicalizeUrl(it.url) }.toSet()

            var removedAny = false
            for (playlist in currentPlaylists) {
                val playlistCanonical = canonicalizeUrl(playlist.url ?: "")
                // A row is stale when it is a global row no longer expected, or when it is any
                // playlist, including one the user added, whose URL is disabled. Both kinds are
                // deleted together with their content.
                val isStale = (playlist.id.startsWith(GLOBAL_PLAYLIST_PREFIX) && !expectedGlobalIds.contains(playlist.id)) ||
                    (playlistCanonical.isNotBlank() && (
                        disabledUrls.contains(playlistCanonical) || isAddonDisabled(context, playlist.url)
                    ))

                if (isStale) {
                    // Each removal runs in its own transaction, deleting the child rows before the
                    // playlist row; an exception rolls that removal back.
                    db.withTransaction {
                        db.liveChannelDao().deleteChannelsForPlaylist(playlist.id)
                        db.movieDao().deleteMoviesForPlaylist(playlist.id)
                        db.seriesDao().deleteSeriesForPlaylist(playlist.id)
                        dao.deletePlaylistById(playlist.id)
                    }
                    removedAny = true
                }
            }
            if (removedAny) notifyGlobalM3uRoomUpdated()

            // A newly added one reaches the lists on screen the same way, as the global M3U lists do.
            var addedAny = false
            for (addon in activeGlobalAddons) {
                val targetId = "$GLOBAL_PLAYLIST_PREFIX${addon.id}"
                val addonCanonical = canonicalizeUrl(addon.url)

                // No global copy is added when the user already has a non-global ADDON_JSON
                // playlist with the same canonical URL.
                val duplicateExists = currentPlaylists.any { playlist ->
                    !playlist.id.startsWith(GLOBAL_PLAYLIST_PREFIX) &&
                        playlist.type == PlaylistType.ADDON_JSON &&
                        canonicalizeUrl(playlist.url ?: "") == addonCanonical
                }
                if (duplicateExists) continue
                // Existing global rows are still passed to insertPlaylist with a fresh
                // lastUpdated, but only ids that are not yet present count toward the
                // notification.
                if (currentPlaylists.none { it.id == targetId }) addedAny = true

                dao.insertPlaylist(
                    Playlist(
                        id = targetId,
                        name = addon.name,
                        type = PlaylistType.ADDON_JSON,
                        url = addon.url,
                        lastUpdated = System.currentTimeMillis()
                    )
                )
            }
            if (addedAny) notifyGlobalM3uRoomUpdated()

            // The active add-on pointer stays valid only if it is not disabled and matches either
            // an active global URL or a non-global playlist. currentPlaylists is the snapshot
            // taken before the deletions above.
            val currentActiveUrl = StreamResolver.getActiveAddonUrl(context)
            val currentCanonical = canonicalizeUrl(currentActiveUrl ?: "")
            val currentPointerValid = currentCanonical.isNotBlank() &&
                !disabledUrls.contains(currentCanonical) &&
                (activeCanonicalUrls.contains(currentCanonical) || currentPlaylists.any { playlist ->
                    !playlist.id.startsWith(GLOBAL_PLAYLIST_PREFIX) && canonicalizeUrl(playlist.url ?: "") == currentCanonical
                })

            // An invalid pointer moves to the first active add-on's URL, or is saved as null when
            // there are none.
            if (currentCanonical.isNotBlank() && !currentPointerValid) {
                val fallbackUrl = activeGlobalAddons.firstOrNull()?.url
                StreamResolver.saveActiveAddonUrl(context, fallbackUrl)
            } else if (currentActiveUrl.isNullOrBlank() && activeGlobalAddons.isNotEmpty()) {
                StreamResolver.saveActiveAddonUrl(context, activeGlobalAddons.first().url)
            }
        } catch (e: Exception) {
            Log.w(TAG, "Erro ao injetar add-ons globais no Room DB: ${e.message}")
        }
    }

    // ── Global M3U / IPTV lists ──────────────────────────────────────────────

    /**
     * Syncs global M3U/IPTV lists from Supabase or fallback backend API.
     */
    suspend fun syncGlobalM3uNow(context: Context, forceRefresh: Boolean = false): List<GlobalM3uList> =
        withContext(Dispatchers.IO) {
            val appContext = context.applicationContext
            m3uSyncMutex.withLock {
                // Stamped before the fetch, so failed attempts also count for throttling.
                lastGlobalM3uSyncAttemptMs = System.currentTimeMillis()
                // Supabase returns an empty list when its config row is switched off or blank;
                // that is non-null, so the backend is skipped and every global M3U playlist is
                // removed from Room.
                val lists = fetchGlobalM3uFromSupabase() ?: fetchGlobalM3uFromBackendApi()
                if (lists == null) {
                    // On failure the lists held in memory, or else in the cache, are returned, and
                    // Room is left untouched.
                    inMemoryGlobalM3u.ifEmpty { loadCachedGlobalM3uLists(appContext) }
                } else {
                    saveGlobalM3uToLocalCache(appContext, lists)
                    inMemoryGlobalM3u = lists
                    _globalM3uFlow.value = lists
                    // The flow already shows the new lists while this step runs. Downloads happen
                    // inside it with m3uSyncMutex held, so a refreshGlobalM3uPlaylist call waits
                    // until it ends.
                    injectGlobalM3uListsIntoRoom(appContext, lists, forceRefresh)
                    lists
                }
            }
        }

    /**
     * Refresh on-demand: re-download + re-index a single global M3U playlist.
     */
    suspend fun refreshGlobalM3uPlaylist(context: Context, playlistId: String): Boolean =
        withContext(Dispatchers.IO) {
            val appContext = context.applicationContext
            // playlistId is the full Room id, so it is matched against the prefix plus the list
            // id; an unknown id returns false without taking the lock.
            val list = inMemoryGlobalM3u.ifEmpty { loadCachedGlobalM3uLists(appContext) }
                .find { "$GLOBAL_M3U_PREFIX${it.id}" == playlistId } ?: return@withContext false
            m3uSyncMutex.withLock {
                val result = downloadAndParseM3u(
                    list.url,
                    playlistId,
                    getCachedM3uFile(appContext, playlistId),
                    getCachedIndexFile(appContext, playlistId)
                )
                // A failed or entirely empty download counts as failure and leaves the existing
                // rows untouched.
                if (result == null || (result.channels.isEmpty() && result.movies.isEmpty() && result.series.isEmpty())) {
                    return@withLock false
                }
                val db = AppDatabase.getDatabase(appContext)
                val dao = db.playlistDao()
                // Old content is deleted and new content inserted in one transaction, so readers
                // never see a half-replaced playlist.
                db.withTransaction {
                    db.liveChannelDao().deleteChannelsForPlaylist(playlistId)
                    db.movieDao().deleteMoviesForPlaylist(playlistId)
                    db.seriesDao().deleteSeriesForPlaylist(playlistId)

                    if (result.channels.isNotEmpty()) db.liveChannelDao().insertChannels(result.channels)
                    if (result.movies.isNotEmpty()) db.movieDao().insertMovies(result.movies)
                    if (result.series.isNotEmpty()) db.seriesDao().insertSeries(result.series)

                    dao.updatePlaylist(
                        playlistId,
                        result.channels.size,
                        result.movies.size,
                        result.series.size,
                        System.currentTimeMillis()
                    )
                }
                // Cleared after the content changed so that stream lookups do not reuse entries
                // resolved from the old content.
                StreamResolver.clearResolvedCache()
                notifyGlobalM3uRoomUpdated()
                true
            }
        }

    internal fun fetchGlobalM3uFromSupabase(): List<GlobalM3uList>? {
        return try {
            // Queries the same table as the add-ons, for the reserved config row only, newest
            // first and limited to one row.
            val endpoint = BuildConfig.SUPABASE_URL.trimEnd(*charArrayOf()) +
                "/rest/v1/default_addons?name=eq." +
                URLEncoder.encode(GLOBAL_M3U_CONFIG_NAME, "UTF-8") +
                "&select=id,name,url,is_active&order=created_at.desc&limit=1"
            val raw = fetchSupabaseGet(endpoint, "global M3U") ?: return null
            val array = JSONArray(raw.trim())
            // No config row gives null, so syncGlobalM3uNow falls back to the backend.
            if (array.length() == 0) return null
            
            val entry = array.optJSONObject(0) ?: return null
            // Check master is_active
            if (!entry.optBoolean("is_active", true)) return emptyList()
            
            var configRaw = entry.optString("url", "").trim()
            if (configRaw.isBlank()) return emptyList()
            
            // Decode data:application/json, URI if needed
            if (configRaw.startsWith("data:application/json,")) {
                val encoded = configRaw.substring("data:application/json,".length)
                configRaw = Uri.decode(encoded)
            }
            
            return parseGlobalM3uJson(configRaw, filterAndroidActive = true)
        } catch (e: Exception) {
            Log.w(TAG, "Falha ao consultar M3U Global no Supabase: ${e.message}")
            null
        }
    }

    internal fun fetchGlobalM3uFromBackendApi(): List<GlobalM3uList>? {
        var backendBase: String? = "https://backend.example"
        var connection: HttpURLConnection? = null
        try {
            backendBase = "https://backend.example".trimEnd(*charArrayOf())
        } catch (_: Throwable) {}
        
        if (backendBase.isNullOrBlank()) return null
        try {
            val endpoint = "$backendBase/api/m3u/global?platform=android"
            connection = URL(endpoint).openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("Cache-Control", "no-cache")
            connection.setRequestProperty("X-Client-Platform", "android-native")

            val status = connection.responseCode
            if (status !in 200..299) return null

            val rawJson = BufferedReader(InputStreamReader(connection.inputStream, Charsets.UTF_8)).use { it.readText() }
            return parseGlobalM3uJson(rawJson, filterAndroidActive = true)
        } catch (_: Exception) {
            return null
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * Parses the global M3U JSON string (Array or Object with "lists"/"data") 
     * Filter criteria: is_active==true AND android==true
     */
    private fun parseGlobalM3uJson(rawJson: String, filterAndroidActive: Boolean): List<GlobalM3uList>? {
        val content = rawJson.trim()
        // Blank input gives an empty list, while an unrecognized shape gives null; callers treat
        // only null as failure.
        if (content.isBlank()) return emptyList()
        
        try {
            val array = when {
                content.startsWith("[") -> JSONArray(content)
                content.startsWith("{") -> {
                    val root = JSONObject(content)
                    // An object without "lists" or "data" parses as having no lists.
                    root.optJSONArray("lists") ?: root.optJSONArray("data") ?: JSONArray()
                }
                else -> return null
            }
            
            val lists = mutableListOf<GlobalM3uList>()
            val seenIds = mutableSetOf<String>()
            
            for (i in 0 until array.length()) {
                val obj = array.optJSONObject(i) ?: continue
                val name = obj.optString("name", "").trim()
                val url = obj.optString("url", "").trim()
                
                if (name.isBlank() || url.isBlank()) continue
                
                val web = obj.optBoolean("web", true)
                val android = obj.optBoolean("android", true)
                // If is_active is missing, fallback to web || android as is_active
                val isActive = obj.optBoolean("is_active", web || android)
                
                // Every caller passes true, so only lists that are active and enabled for Android
                // are kept.
                if (filterAndroidActive && (!android || !isActive)) {
                    continue
                }
                
                // When idVal is blank the id is the URL's hashCode; if ids repeat, the first entry
                // wins.
                val idVal = obj.optString("", "").trim().ifBlank { "${url.hashCode()}" }
                if (!seenIds.add(idVal)) continue
                
                val createdAtVal = obj.optString("created_at", "").let {
                    if (it.isBlank() || it == "null") null else it
                }
                
                lists.add(
                    GlobalM3uList(
                        id = idVal,
                        name = name,
                        url = url,
                        web = web,
                        android = android,
                        isActive = isActive,
                        createdAt = createdAtVal
                    )
                )
            }
            return lists
        } catch (e: Exception) {
            Log.w(TAG, "Erro ao parsear JSON de M3U Global: ${e.message}")
            return null
        }
    }

    internal fun saveGlobalM3uToLocalCache(context: Context, lists: List<GlobalM3uList>) {
        try {
            val array = JSONArray()
            for (list in lists) {
                val obj = JSONObject()
                obj.put("", list.id)
                obj.put("name", list.name)
                obj.put("url", list.url)
                obj.put("web", list.web)
                obj.put("android", list.android)
                obj.put("is_active", list.isActive)
                obj.put("created_at", list.createdAt ?: "")
                array.put(obj)
            }
            val sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            // Stamps the same shared sync timestamp that the add-on cache uses.
            sharedPrefs.edit()
                .putString(KEY_CACHED_GLOBAL_M3U_JSON, array.toString())
                .putLong(KEY_LAST_SYNC_MS, System.currentTimeMillis())
                .apply()
        } catch (e: Exception) {
            Log.w(TAG, "Erro ao salvar cache local de M3U Global: ${e.message}")
        }
    }

    /** Returns the last locally cached global M3U lists synchronously. */
    fun loadCachedGlobalM3uLists(context: Context): List<GlobalM3uList> {
        try {
            val sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val jsonStr = sharedPrefs.getString(KEY_CACHED_GLOBAL_M3U_JSON, null)
            if (jsonStr.isNullOrBlank()) return emptyList()
            // The stored entries already passed the filter, so reparsing with the filter normally
            // keeps them all.
            return parseGlobalM3uJson(jsonStr, filterAndroidActive = true) ?: emptyList()
        } catch (_: Exception) {
            return emptyList()
        }
    }

    /**
     * Injects synced global M3U/IPTV lists into Room DB without re-downloading already valid data.
     * Downloads/parses streams only when the list is new/changed, the local cache is missing,
     * the playlist is empty, or the last M3U sync is older than ~24h (or [forceRefresh] is true).
     */
    internal suspend fun injectGlobalM3uListsIntoRoom(
        context: Context,
        activeLists: List<GlobalM3uList>,
        forceRefresh: Boolean
    ) {
        try {
            val db = AppDatabase.getDatabase(context)
            val dao = db.playlistDao()
            // This snapshot, taken before any change, is later used to tell which lists are new or
            // have a changed URL.
            val currentPlaylists = dao.getAllPlaylists()

            val expectedIds = activeLists.map { "$GLOBAL_M3U_PREFIX${it.id}" }.toSet()
            var removedStale = false

            for (playlist in currentPlaylists) {
                // Only global M3U rows are considered; rows of add-ons or other playlists are
                // never removed here.
                if (!playlist.id.startsWith(GLOBAL_M3U_PREFIX)) continue
                if (expectedIds.contains(playlist.id)) continue

                db.withTransaction {
                    db.liveChannelDao().deleteChannelsForPlaylist(playlist.id)
                    db.movieDao().deleteMoviesForPlaylist(playlist.id)
                    db.seriesDao().deleteSeriesForPlaylist(playlist.id)
                    dao.deletePlaylistById(playlist.id)
                }
                // File deletion failures are ignored; the Room rows are already gone at this
                // point.
                runCatching { getCachedM3uFile(context, playlist.id).delete() }
                runCatching { getCachedIndexFile(context, playlist.id).delete() }
                removedStale = true
            }

            if (removedStale) {
                StreamResolver.clearResolvedCache()
                notifyGlobalM3uRoomUpdated()
            }

            var dbChanged = false
            for (list in activeLists) {
                val targetId = "$GLOBAL_M3U_PREFIX${list.id}"
                val existing = currentPlaylists.find { it.id == targetId }

                if (existing == null) {
                    // New rows start with lastUpdated 0, which marks them stale below and forces
                    // their first download.
                    dao.insertPlaylist(
                        Playlist(
                            id = targetId,
                            name = list.name,
                            type = PlaylistType.M3U,
                            url = list.url,
                            lastUpdated = 0L
                        )
                    )
                    dbChanged = true
                } else if (existing.name != list.name || existing.url?.trim() != list.url.trim()) {
                    dao.insertPlaylist(existing.copy(name = list.name, url = list.url))
                    dbChanged = true
                }
            }
            if (dbChanged) notifyGlobalM3uRoomUpdated()

            // Reread after the inserts so the counts and lastUpdated reflect the current rows.
            val playlistsAfterInsert = dao.getAllPlaylists()
            val now = System.currentTimeMillis()

            for (list in activeLists) {
                val targetId = "$GLOBAL_M3U_PREFIX${list.id}"
                val playlist = playlistsAfterInsert.find { it.id == targetId }
                val hasItems = playlist != null && (playlist.liveCount + playlist.movieCount + playlist.seriesCount) > 0

                val existing = currentPlaylists.find { it.id == targetId }
                // Compared against the snapshot taken before the update, because the row itself
                // already carries the new URL.
                val urlChanged = existing == null || existing.url?.trim() != list.url.trim()
                val lastUpdated = playlist?.lastUpdated ?: 0L
                // Example: lastUpdated 25 h ago means now - lastUpdated is 90,000,000 ms, which is
                // at least 86,400,000, so the list is stale and downloaded again.
                val isStale = lastUpdated <= 0L || (now - lastUpdated) >= GLOBAL_M3U_CONTENT_TTL_MS

                val m3uFile = getCachedM3uFile(context, targetId)
                val idxFile = getCachedIndexFile(context, targetId)
                // Only the index file is checked; a missing data file alone does not trigger a
                // download.
                val cacheMissing = !idxFile.exists() || idxFile.length() == 0L

                val shouldDownload =
                    playlist == null ||
                        urlChanged ||
                        !hasItems ||
                        cacheMissing ||
                        forceRefresh ||
                        isStale

                // Lists are downloaded one at a time; a slow list delays the ones after it.
                if (shouldDownload) {
                    val result = downloadAndParseM3u(list.url, targetId, m3uFile, idxFile)
                    // A null or empty result keeps the old content and lastUpdated, so the next
                    // sync retries that list.
                    if (result != null && (result.channels.isNotEmpty() || result.movies.isNotEmpty() || result.series.isNotEmpty())) {
                        db.withTransaction {
                            db.liveChannelDao().deleteChannelsForPlaylist(targetId)
                            db.movieDao().deleteMoviesForPlaylist(targetId)
                            db.seriesDao().deleteSeriesForPlaylist(targetId)

                            if (result.channels.isNotEmpty()) db.liveChannelDao().insertChannels(result.channels)
                            if (result.movies.isNotEmpty()) db.movieDao().insertMovies(result.movies)
                            if (result.series.isNotEmpty()) db.seriesDao().insertSeries(result.series)

                            dao.updatePlaylist(
                                targetId,
                                result.channels.size,
                                result.movies.size,
                                result.series.size,
                                System.currentTimeMillis()
                            )
                        }
                        StreamResolver.clearResolvedCache()
                        notifyGlobalM3uRoomUpdated()
                        Log.d(
                            TAG,
                            "M3U Global '${list.name}' sincronizada: ${result.channels.size} canais, " +
                                "${result.movies.size} filmes, ${result.series.size} séries."
                        )
                    }
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Erro ao injetar M3U Globais no Room DB: ${e.message}")
        }
    }

    /**
     * Downloads the (possibly multi-part) global M3U to disk, trying several User-Agents
     * and following redirects manually, then indexes the downloaded file.
     */
    internal fun downloadAndParseM3u(
        rawUrl: String,
        playlistId: String,
        targetM3uFile: File,
        targetIndexFile: File
    ): M3UParseResult? {
        try {
            // The URL may expand into several part URLs; all parts are appended in order to one
            // temp file.
            val allUrls = M3UParser.resolvePlaylistUrls(rawUrl)
            // The temp file sits in the same directory as the target, so promoting it below is a
            // rename within one directory.
            val tempFile = File(targetM3uFile.parentFile, "${targetM3uFile.name}.tmp")
            if (tempFile.exists()) tempFile.delete()

            // User-Agents are tried in this order; the next one is used only after a 403 or 406
            // reply.
            val userAgents = listOf(
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36", // Desktop
                "DalroTix-Android/2.0", // First-party
                ""
            )

            var overallSuccess = false
            // One 64 KB buffered output stream is shared by all parts and closed after the last
            // one.
            BufferedOutputStream(FileOutputStream(tempFile), 64 * 1024).use { output ->
                for (url in allUrls) {
                    var partSuccess = false
                    for (ua in userAgents) {
                        var connection: HttpURLConnection? = null
                        var finalPlaylistUrl = url
                        
                        try {
                            // 1. Follow redirects manually (up to 6 hops) before starting download
                            for (hop in 0 until 6) {
                                connection = URL(finalPlaylistUrl).openConnection() as? HttpURLConnection ?: break
                                connection.connectTimeout = 20_000
                                connection.readTimeout = 90_000
                                connection.instanceFollowRedirects = true
                                connection.setRequestProperty("User-Agent", ua)
                                connection.setRequestProperty("Accept", "*/*")
                                connection.setRequestProperty("Accept-Encoding", "gzip")
                                
                                val status = connection.responseCode
                                if (status in 301..308) {
                                    val location = connection.getHeaderField("Location")
                                    connection.disconnect()
                                    connection = null
                                    if (location.isNullOrBlank()) {
                                        break
                                    }
                                    // A relative Location header is resolved against the URL that
                                    // was just requested.
                                    finalPlaylistUrl = URL(URL(finalPlaylistUrl), location).toString()
                                    continue
                                }
                                break
                            }

                            // Six redirects in a row, or a redirect without a Location header,
                            // leave no connection, and the next User-Agent is tried.
                            if (connection == null) continue

                            // responseCode is cached on the connection, so this read makes no new
                            // request.
                            val status = connection.responseCode
                            if (status in 200..299) {
                                val encoding = connection.contentEncoding?.orEmpty().orEmpty()
                                val rawStream = PushbackInputStream(connection.inputStream, 2)
                                val magic = ByteArray(2)
                                // Peeks at two bytes and pushes them back so the stream still
                                // starts intact; a gzip stream begins with 0x1f 0x8b.
                                val magicRead = rawStream.read(magic)
                                if (magicRead > 0) rawStream.unread(magic, 0, magicRead)
                                val isGzipMagic = magicRead == 2 && magic[0].toInt() == 0x1f && magic[1] == 0x8b.toByte()
                                
                                // 2. Decompress on the fly if gzip or magic bytes found
                                val decompressStream = if (encoding.contains("gzip", ignoreCase = true) || isGzipMagic) {
                                    GZIPInputStream(rawStream, 32 * 1024)
                                } else {
                                    rawStream
                                }

                                // 3. Transfer streaming buffered blocks directly to disk without loading whole body in RAM
                                decompressStream.use { input ->
                                    val buffer = ByteArray(64 * 1024)
                                    var totalRead = 0L
                                    var read: Int
                                    while (input.read(buffer).also { read = it } >= 0) {
                                        output.write(buffer, 0, read)
                                        totalRead += read
                                    }
                                    // A newline is written after each non-empty part so the next
                                    // part's first line is not joined to this part's last line. An
                                    // empty body is not a success, yet the loop still stops for
                                    // this part without trying another User-Agent.
                                    if (totalRead > 0) {
                                        output.write('\n'.code)
                                        partSuccess = true
                                        overallSuccess = true
                                    }
                                }
                                connection.disconnect()
                                break // Done with this part
                            } else if (status == 403 || status == 406) {
                                connection.disconnect()
                                continue // Try next UA
                            } else {
                                connection.disconnect()
                                break // Give up on other HTTP errors
                            }
                        } catch (e: Exception) {
                            Log.w(TAG, "Falha ao baixar parte da lista M3U Global ($url): ${e.message}")
                            connection?.disconnect()
                            break
                        }
                    }
                    if (partSuccess) Log.d(TAG, "Parte M3U baixada para disco: $url")
                }
                output.flush()
            }

            // The data is promoted if at least one part delivered bytes, even when other parts
            // failed.
            if (overallSuccess && tempFile.exists() && tempFile.length() != 0L) {
                if (targetM3uFile.exists()) targetM3uFile.delete()
                // The old file is deleted first; if the rename fails the content is copied and the
                // temp file removed.
                if (!tempFile.renameTo(targetM3uFile)) {
                    tempFile.copyTo(targetM3uFile, overwrite = true)
                    tempFile.delete()
                }
                
                // 4. Index the downloaded file
                return M3UParser.parseFromFile(targetM3uFile, playlistId, targetIndexFile)
            } else {
                runCatching { tempFile.delete() }
                // Fallback: if we have an existing cached file on disk, index it
                if (targetM3uFile.exists() && targetM3uFile.length() > 0L) {
                    return M3UParser.parseFromFile(targetM3uFile, playlistId, targetIndexFile)
                }
                return null
            }
        } catch (e: Exception) {
            // Any exception, including one thrown during parsing, yields null, which callers treat
            // as a failed download.
            Log.w(TAG, "Erro ao baixar/processar M3U Global ($rawUrl): ${e.message}")
            return null
        }
    }
}
