/*
 * Supplies home-screen catalog shelves by reading a Stremio add-on manifest and its catalog pages,
 * with TMDB discover queries filling in when a catalog page comes back empty. Manifest entries and
 * catalog pages sit in a two-level cache, an in-memory copy backed by JSON in SharedPreferences,
 * with a 24-hour TTL; a stale hit is returned at once while a coroutine in repoScope refetches it.
 * Catalog pages are keyed by type, catalog id and a page offset that is a multiple of 20, and
 * concurrent loads of one key share a single CompletableDeferred. Catalog definitions are
 * classified into groups with pt-BR labels, turned into shelf titles and mapped into carousel
 * items. Until initialize has run, only the in-memory caches work.
 */
package com.dalrotix.app.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.dalrotix.app.data.api.StremioApiClient
import com.dalrotix.app.data.api.TmdbApiClient
import com.dalrotix.app.data.model.CategoryCarouselItem
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.DynamicFeaturedState
import com.dalrotix.app.data.model.StremioCatalogDefinition
import com.dalrotix.app.data.model.StremioMetaItem
import com.google.gson.reflect.TypeToken
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Builds home shelves from the Stremio manifest and catalog endpoints.
 */
object StreamingCatalogRepository {

    /**
     * Every manifest and catalog request goes to this URL; catalog calls pass it to
     * StremioApiClient.getCatalog together with the entry's type, id and an optional skip extra.
     */
    const val MANIFEST_URL =
        "https://catalog-worker.example/eyJsYW5nIjoicHQtQlIiLCJyZWdpb24iOiJCUiIsInBsYXRmb3JtcyI6WyJuZXRmbGl4IiwicHJpbWUiLCJkaXNuZXkiLCJtYXgiLCJhcHBsZXR2IiwicGFyYW1vdW50IiwiY3J1bmNoeXJvbGwiLCJodWx1IiwiYW1jcCIsImdsb2JvcGxheSJdLCJzdHVkaW9zIjpbIm1hcnZlbCIsInBpeGFyIiwid2FsdGRpc25leSIsImRpc25leWFuaW0iLCJsdWNhc2ZpbG0iLCJ3YXJuZXIiLCJ1bml2ZXJzYWwiLCJkcmVhbXdvcmtzIiwicGFyYW1vdW50Iiwic29ueSJdLCJiYXNlIjpbInRlbmRlbmNpYXMiLCJwb3B1bGFyZXMiLCJ0b3AiLCJlbl9lbWlzaW9uIiwiYW5pbWUiLCJnZW5lcm9zX3NlcmllcyJdLCJzdHJlYW1zIjpbImtuYWJlbiIsInRvcmxvY2siLCJibGFja2hvbGViYXkiLCJueWFhIiwieXRzIiwiZXp0diIsInJhcmJnIiwidG9ycmVudGluZGV4ZXIiLCJ0b3JyZW50aW9lcyJdfQ/manifest.json"

    /**
     * A getter, so every read returns StremioApiClient's current Gson instance; the disk caches
     * parse with the same Gson as the API responses.
     */
    private val gson get() = StremioApiClient.gson
    private const val TAG = "StreamingCatalogRepo"
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. An entry counts as fresh while now minus its stored
     * timestamp is below this.
     */
    private const val CACHE_TTL_MS = 24 * 60 * 60 * 1000L
    /**
     * All disk entries live in one private preferences file. Each catalog page gets its own key,
     * made from DISK_KEY_CATALOG_PREFIX plus the memory cache key.
     */
    private const val DISK_PREFS_NAME = "dalrotix_streaming_catalog_cache_v3"
    private const val DISK_KEY_MANIFEST = "manifest_entries_v3"
    private const val DISK_KEY_CATALOG_PREFIX = "cat_v2_"
    private const val DISK_KEY_DYNAMIC_SLOTS = "dynamic_featured_slots_v2"

    /**
     * Null until initialize runs. Every disk read then returns null and every disk write returns
     * early, so callers fall through to the network or to defaults.
     */
    @Volatile
    private var appPrefs: SharedPreferences? = null

    /**
     * On-disk form of the manifest; timestamp is the write time, which later TTL checks compare
     * against.
     */
    private data class CachedManifestDisk(
        val timestamp: Long,
        val entries: List<NormalizedCatalogEntry>,
    )

    /**
     * On-disk form of the featured slots. Its timestamp covers the whole list, so all slots expire
     * together.
     */
    private data class CachedDynamicSlotsDisk(
        val timestamp: Long,
        val slots: List<DynamicFeaturedState>,
    )

    /**
     * Shared by catalogCache and the per-page disk keys. Holding the same shape in both places
     * lets a disk read go straight into memory.
     */
    internal data class CachedMetas(
        val timestamp: Long,
        val items: List<StremioMetaItem>,
    )

    /**
     * Double-checked initialization: the unsynchronized check skips the lock once prefs exist, and
     * the second check inside the lock stops two racing callers from both assigning. Using the
     * application context keeps the stored prefs from holding on to the caller's context.
     */
    fun initialize(context: Context) {
        if (appPrefs != null) return
        synchronized(this) {
            if (appPrefs != null) return
            appPrefs = context.applicationContext.getSharedPreferences(
                DISK_PREFS_NAME,
                Context.MODE_PRIVATE,
            )
        }
    }

    /**
     * Returns the stored entries paired with a freshness flag, or null when there is no prefs, no
     * key, unparsable JSON or an empty list.
     */
    private fun readDiskManifestEntry(): Pair<List<NormalizedCatalogEntry>, Boolean>? {
        val prefs = appPrefs ?: return null
        val json = prefs.getString(DISK_KEY_MANIFEST, null) ?: return null
        return try {
            val cached = gson.fromJson(json, CachedManifestDisk::class.java) ?: return null
            if (cached.entries.isEmpty()) return null
            // Side effect: the disk copy is promoted into memory with its original timestamp, so
            // later freshness checks keep the real age and don't reset the 24-hour clock.
            cachedManifestEntries = cached.timestamp to cached.entries
            val fresh = System.currentTimeMillis() - cached.timestamp < CACHE_TTL_MS
            cached.entries to fresh
        } catch (_: Exception) {
            null
        }
    }

    /**
     * apply() writes asynchronously, so a read right after this call may still see the old value
     * on disk. The in-memory copy is set separately by the caller.
     */
    private fun writeDiskManifest(entries: List<NormalizedCatalogEntry>) {
        val prefs = appPrefs ?: return
        try {
            prefs.edit()
                .putString(
                    DISK_KEY_MANIFEST,
                    gson.toJson(CachedManifestDisk(System.currentTimeMillis(), entries)),
                )
                .apply()
        } catch (e: Exception) {
        }
    }

    /**
     * Example: cache key "movie:cine_popular:20" is stored under "cat_v2_movie:cine_popular:20".
     */
    private fun diskCatalogCoverKey(cacheKey: String) = DISK_KEY_CATALOG_PREFIX + cacheKey

    /**
     * Same contract as readDiskManifestEntry: null for a missing, unparsable or empty page,
     * otherwise the items plus whether they are younger than CACHE_TTL_MS.
     */
    private fun readDiskCatalogEntry(cacheKey: String): Pair<List<StremioMetaItem>, Boolean>? {
        val prefs = appPrefs ?: return null
        val json = prefs.getString(diskCatalogCoverKey(cacheKey), null) ?: return null
        return try {
            val type = readDiskCatalogEntryTypeToken().type
            val cached = gson.fromJson<CachedMetas?>(json, type)
            if (cached == null || cached.items.isEmpty()) return null
            // Promotes the disk copy into catalogCache with its stored timestamp, so the next
            // lookup for this key is served from memory.
            catalogCache[cacheKey] = cached
            val fresh = System.currentTimeMillis() - cached.timestamp < CACHE_TTL_MS
            cached.items to fresh
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Stamps the page with the current time. It is called only after a non-empty fetch, so the
     * disk never holds an empty page written here.
     */
    internal fun writeDiskCatalog(cacheKey: String, items: List<StremioMetaItem>) {
        val prefs = appPrefs ?: return
        try {
            prefs.edit()
                .putString(
                    diskCatalogCoverKey(cacheKey),
                    gson.toJson(CachedMetas(System.currentTimeMillis(), items)),
                )
                .apply()
        } catch (e: Exception) {
        }
    }

    /**
     * Memory cache of catalog pages keyed "type:id:offset". Entries are replaced on refetch and
     * never evicted here.
     */
    internal val catalogCache = ConcurrentHashMap<String, CachedMetas>()
    /**
     * One pending deferred per cache key while its first network load runs; the owner removes it
     * in a finally block.
     */
    internal val inflightCatalogRequests = ConcurrentHashMap<String, CompletableDeferred<List<StremioMetaItem>>>()
    /**
     * Keys with a background refetch underway. Set.add returning false is what stops a second
     * refetch for the same key.
     */
    internal val backgroundRevalidatingKeys = ConcurrentHashMap.newKeySet<String>()
    /**
     * Background refetches run here on the IO dispatcher. SupervisorJob keeps one failed child
     * from cancelling the scope or its siblings.
     */
    internal val repoScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Guards the check-then-insert on inflightCatalogRequests, so two callers can never both
     * become owner of the same key.
     */
    internal val inflightLock = Any()
    /**
     * At most two Stremio manifest or catalog calls from this object run at a time. TMDB fallback
     * calls are made outside the permit.
     */
    internal val networkSemaphore = Semaphore(2)

    /**
     * Hands Gson the CachedMetas type through a TypeToken subclass for fromJson.
     */
    private fun readDiskCatalogEntryTypeToken(): TypeToken<CachedMetas> = object : TypeToken<CachedMetas>() {}

    /**
     * First is the time the entries were fetched, second the entries. Set by network fetches and
     * by disk reads.
     */
    private var cachedManifestEntries: Pair<Long, List<NormalizedCatalogEntry>>? = null

    /**
     * Set before a background manifest refetch launches and cleared in its finally block; while it
     * is set, further stale hits don't start another refetch.
     */
    @Volatile
    internal var isBackgroundRevalidatingManifest = false

    /**
     * providerIds is a pipe-separated list passed as TMDB's with_watch_providers after URL
     * encoding; region becomes watch_region.
     */
    private data class TmdbProviderRegion(val providerIds: String, val region: String)

    /**
     * Keyed by the platform slug without any cine_/tv_ prefix. It is checked first in
     * buildTmdbFallbackEndpoint, so a platform slug never reaches the editorial branches.
     */
    private val TMDB_PLATFORM_FALLBACK = mapOf(
        "netflix" to TmdbProviderRegion("8|1796", "BR"),
        "prime" to TmdbProviderRegion("119|2100", "BR"),
        "disney" to TmdbProviderRegion("337", "BR"),
        "max" to TmdbProviderRegion("1899|1825", "BR"),
        "globoplay" to TmdbProviderRegion("307", "BR"),
        "appletv" to TmdbProviderRegion("350|2243", "BR"),
        "paramount" to TmdbProviderRegion("531|582|2303", "BR"),
        "crunchyroll" to TmdbProviderRegion("283|1968", "BR"),
        "hulu" to TmdbProviderRegion("15", "US"),
        "amcp" to TmdbProviderRegion("526|528", "US"),
    )

    /**
     * Keyed by the studio slug with "estudio_" already removed; the value becomes with_companies.
     */
    private val TMDB_STUDIO_FALLBACK = mapOf(
        "marvel" to 420,
        "pixar" to 3,
        "waltdisney" to 2,
        "disneyanim" to 6125,
        "lucasfilm" to 1,
        "warner" to 174,
        "universal" to 33,
        "dreamworks" to 521,
        "paramount" to 4,
        "sony" to 5,
    )

    /**
     * Keyed by the full genre slug, and consulted only for series entries. A movie entry with one
     * of these slugs falls through to the popular endpoint.
     */
    private val TMDB_TV_GENRE_FALLBACK = mapOf(
        "genero_accion" to 10759,
        "genero_comedia" to 35,
        "genero_crimen" to 80,
        "genero_drama" to 18,
        "genero_misterio" to 9648,
        "genero_scifi" to 10765,
    )

    /**
     * Each id doubles as the catalog slug: buildDefaultEntries makes "cine_<id>" and "tv_<id>"
     * from it, and PLATFORM_ID_SET uses it to classify manifest catalogs as platforms. The colors
     * are ARGB values widened to Long.
     */
    val PLATFORM_OPTIONS: List<CatalogEntityOption> = listOf(
        CatalogEntityOption("netflix", "Netflix", "https://image.tmdb.org/t/p/w500/wwemzKWzjKYJFfCeiB57q3r4Bcm.png", accentColorHex = 0xFFE50914.toLong(), secondaryAccentColorHex = 0xFF7F050BL),
        CatalogEntityOption("prime", "Prime Video", "https://image.tmdb.org/t/p/w500/ifhbNuuVnlwYy5oXA5VIb2YR8AZ.png", accentColorHex = 0xFF00A8E1.toLong(), secondaryAccentColorHex = 0xFF0B3B66L, darkSurface = true),
        CatalogEntityOption("disney", "Disney+", "https://image.tmdb.org/t/p/w500/1edZOYAfoyZyZ3rklNSiUpXX30Q.png", accentColorHex = 0xFF1E64FF.toLong(), secondaryAccentColorHex = 0xFF0A2566L, darkSurface = true),
        CatalogEntityOption("max", "Max (HBO)", "https://image.tmdb.org/t/p/w500/rAb4M1LjGpWASxpk6Va791A7Nkw.png", accentColorHex = 0xFF2563EB.toLong(), secondaryAccentColorHex = 0xFF1E1B4BL, darkSurface = true),
        CatalogEntityOption("globoplay", "Globoplay", "https://image.tmdb.org/t/p/w500/kPSphunwE18PB4XIAwiuTVt6ERI.png", accentColorHex = 0xFFFF4E1A.toLong(), secondaryAccentColorHex = 0xFF991B1BL),
        CatalogEntityOption("appletv", "Apple TV+", "https://image.tmdb.org/t/p/w500/4KAy34EHvRM25Ih8wb82AuGU7zJ.png", accentColorHex = 0xFFE2E8F0.toLong(), secondaryAccentColorHex = 0xFF334155L, brightenOnDark = true),
        CatalogEntityOption("paramount", "Paramount+", "https://image.tmdb.org/t/p/w500/fi83B1oztoS47xxcemFdPMhIzK.png", accentColorHex = 0xFF0064FF.toLong(), secondaryAccentColorHex = 0xFF0F295CL, darkSurface = true),
        CatalogEntityOption("crunchyroll", "Crunchyroll", "https://image.tmdb.org/t/p/w500/gNZh44MgDBwipGA9LwozlALjSdE.png", accentColorHex = 0xFFF47521.toLong(), secondaryAccentColorHex = 0xFF7C2D12L),
        CatalogEntityOption("hulu", "Hulu", "https://image.tmdb.org/t/p/w500/pqUTCleNUiTLAVlelGxUgWn1ELh.png", accentColorHex = 0xFF1CE783.toLong(), secondaryAccentColorHex = 0xFF064E3BL),
        CatalogEntityOption("amcp", "AMC+", "https://image.tmdb.org/t/p/w500/fWZ4g4ZWfBkmUE9nKu8Fv72uHnT.png", accentColorHex = 0xFF2DD4BF.toLong(), secondaryAccentColorHex = 0xFF115E59L, invertOnDark = true),
    )

    /**
     * Ids here are stored bare; catalog slugs carry an "estudio_" prefix, which keeps studio
     * "paramount" apart from platform "paramount".
     */
    val STUDIO_OPTIONS: List<CatalogEntityOption> = listOf(
        CatalogEntityOption("marvel", "Marvel Studios", "https://image.tmdb.org/t/p/w500/hUzeosd33nzE5MCNsZxCGEKTXaQ.png", accentColorHex = 0xFFED1D24.toLong(), secondaryAccentColorHex = 0xFF69090DL, darkSurface = true),
        CatalogEntityOption("pixar", "Pixar", "https://image.tmdb.org/t/p/w500/1TjvGVDMYsj6JBxOAkUHpPEwLf7.png", accentColorHex = 0xFF38BDF8.toLong(), secondaryAccentColorHex = 0xFF0C4A6EL, brightenOnDark = true),
        CatalogEntityOption("waltdisney", "Walt Disney", "https://image.tmdb.org/t/p/w500/wdrCwmRnLFJhEoH8GSfymY85KHT.png", accentColorHex = 0xFF3B82F6.toLong(), secondaryAccentColorHex = 0xFF1E3A8AL, brightenOnDark = true),
        CatalogEntityOption("disneyanim", "Disney Animation", "https://image.tmdb.org/t/p/w500/8bH86UPmMP8hlITzXV3XgV9eaAc.png", accentColorHex = 0xFF60A5FA.toLong(), secondaryAccentColorHex = 0xFF1E3A8AL, brightenOnDark = true),
        CatalogEntityOption("lucasfilm", "Lucasfilm", "https://image.tmdb.org/t/p/w500/tlVSws0RvvtPBwViUyOFAO0vcQS.png", accentColorHex = 0xFFF59E0B.toLong(), secondaryAccentColorHex = 0xFF78350FL, brightenOnDark = true),
        CatalogEntityOption("warner", "Warner Bros.", "https://image.tmdb.org/t/p/w500/zhD3hhtKB5qyv7ZeL4uLpNxgMVU.png", accentColorHex = 0xFFD4AF37.toLong(), secondaryAccentColorHex = 0xFF422006L, darkSurface = true),
        CatalogEntityOption("universal", "Universal", "https://image.tmdb.org/t/p/w500/8lvHyhjr8oUKOOy2dKXoALWKdp0.png", accentColorHex = 0xFF38BDF8.toLong(), secondaryAccentColorHex = 0xFF0F172AL, brightenOnDark = true),
        CatalogEntityOption("dreamworks", "DreamWorks", "https://image.tmdb.org/t/p/w500/3BPX5VGBov8SDqTV7wC1L1xShAS.png", accentColorHex = 0xFF60A5FA.toLong(), secondaryAccentColorHex = 0xFF0F172AL, brightenOnDark = true),
        CatalogEntityOption("paramount", "Paramount Pictures", "https://image.tmdb.org/t/p/w500/jay6WcMgagAklUt7i9Euwj1pzTF.png", accentColorHex = 0xFF60A5FA.toLong(), secondaryAccentColorHex = 0xFF0F172AL, brightenOnDark = true),
        CatalogEntityOption("sony", "Sony Pictures", "https://image.tmdb.org/t/p/w500/71BqEFAF4V3qjjMPCpLuyJFB9A.png", accentColorHex = 0xFFCBD5E1.toLong(), secondaryAccentColorHex = 0xFF1E293BL, brightenOnDark = true),
    )

    /**
     * STUDIO searches the studio list; every other group, editorial and genre included, searches
     * the platform list. Returns null when no id matches exactly.
     */
    fun findEntityOption(group: CatalogGroup, entityId: String): CatalogEntityOption? =
        when (group) {
            CatalogGroup.STUDIO -> STUDIO_OPTIONS
            else -> PLATFORM_OPTIONS
        }.firstOrNull { it.id == entityId }

    /**
     * Returns the cached slots only if all checks pass; any failure yields null so the caller
     * rebuilds the slots.
     */
    private fun readDiskDynamicSlots(expectedCategoryIds: List<String>): List<DynamicFeaturedState>? {
        val prefs = appPrefs ?: return null
        if (expectedCategoryIds.isEmpty()) return null
        val json = prefs.getString(DISK_KEY_DYNAMIC_SLOTS, null) ?: return null
        return try {
            val cached = gson.fromJson(json, CachedDynamicSlotsDisk::class.java) ?: return null
            if (System.currentTimeMillis() - cached.timestamp >= CACHE_TTL_MS) return null
            // The cache may hold more slots than asked for, but never fewer. For example, expected
            // ["a","b"] against cached ["a","b","c"] passes and returns the first two.
            if (cached.slots.size < expectedCategoryIds.size) return null
            for (i in expectedCategoryIds.indices) {
                val slot = cached.slots[i]
                // Order matters: slot i must carry category id i. A match with no items also
                // rejects the whole cache.
                if (slot.categoryId != expectedCategoryIds[i] || slot.items.isEmpty()) return null
            }
            // isLoading is forced off, so a restored slot never shows a spinner for data it
            // already has.
            cached.slots.take(expectedCategoryIds.size).map { it.copy(isLoading = false) }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Memory first, then disk, with no TTL check; stale entries are returned as readily as fresh
     * ones. Null only when neither level has a non-empty list.
     */
    fun getCachedManifestEntriesSync(): List<NormalizedCatalogEntry>? {
        cachedManifestEntries?.second?.takeIf { it.isNotEmpty() }?.let { return it }
        return readDiskManifestEntry()?.first
    }

    /**
     * When memory holds entries, only their age decides; disk is read only when memory is empty.
     */
    fun isManifestCacheFresh(): Boolean {
        val now = System.currentTimeMillis()
        cachedManifestEntries?.takeIf { it.second.isNotEmpty() }?.let { fresh ->
            return now - fresh.first < CACHE_TTL_MS
        }
        return readDiskManifestEntry()?.second == true
    }

    /**
     * Builds the same key as the private cacheKey extension, so skip values 1 through 20 all check
     * offset 20.
     */
    fun isCatalogCacheFresh(type: String, catalogId: String, skip: Int = 0): Boolean {
        val cacheKey = "$type:$catalogId:${floorToPageOffset(skip)}"
        catalogCache[cacheKey]?.takeIf { it.items.isNotEmpty() }?.let { cached ->
            return System.currentTimeMillis() - cached.timestamp < CACHE_TTL_MS
        }
        return readDiskCatalogEntry(cacheKey)?.second == true
    }

    /**
     * Memory, then disk. The Boolean tells the caller whether to refetch in the background.
     */
    internal fun getCachedCatalogMetasEntry(
        type: String,
        catalogId: String,
        skip: Int = 0,
    ): Pair<List<StremioMetaItem>, Boolean>? {
        val cacheKey = "$type:$catalogId:${floorToPageOffset(skip)}"
        catalogCache[cacheKey]?.takeIf { it.items.isNotEmpty() }?.let { cached ->
            val fresh = System.currentTimeMillis() - cached.timestamp < CACHE_TTL_MS
            return cached.items to fresh
        }
        return readDiskCatalogEntry(cacheKey)
    }

    fun getCachedCatalogMetas(type: String, catalogId: String, skip: Int = 0): List<StremioMetaItem>? =
        getCachedCatalogMetasEntry(type, catalogId, skip)?.first

    /**
     * Builds only from what is already cached and never touches the network; null when nothing is
     * cached or no item survives mapping.
     */
    fun getCachedCatalogShelf(entry: NormalizedCatalogEntry, skip: Int = 0): CatalogShelfResult? {
        val metas = getCachedCatalogMetas(entry.type, entry.id, skip) ?: return null
        if (metas.isEmpty()) return null
        return buildShelfResult(entry, metas)
    }

    /**
     * Only the first page (offset 0) of each entry is looked up. Entries without a cached page are
     * dropped, so the result can be shorter than the input.
     */
    fun getAllCachedShelves(entries: List<NormalizedCatalogEntry> = buildDefaultEntries()): List<CatalogShelfResult> =
        entries.mapNotNull { getCachedCatalogShelf(it, 0) }

    /**
     * Written only when at least one slot has items. Slots with no items are still saved, but
     * readDiskDynamicSlots rejects the cache when an expected slot is empty.
     */
    fun saveDynamicFeaturedSlotsCache(slots: List<DynamicFeaturedState>) {
        val prefs = appPrefs ?: return
        if (slots.isEmpty() || slots.all { it.items.isEmpty() }) return
        try {
            prefs.edit()
                .putString(
                    DISK_KEY_DYNAMIC_SLOTS,
                    gson.toJson(CachedDynamicSlotsDisk(System.currentTimeMillis(), slots.map { it.copy(isLoading = false) })),
                )
                .apply()
        } catch (_: Exception) {
        }
    }

    fun loadDynamicFeaturedSlotsCache(expectedCategoryIds: List<String>): List<DynamicFeaturedState>? =
        readDiskDynamicSlots(expectedCategoryIds)

    /**
     * Rounds a positive skip up to the next multiple of 20; zero and negative values map to 0. For
     * example, 1 → (1 + 19) / 20 × 20 = 20, 20 → 20, 21 → 40.
     */
    private fun floorToPageOffset(skip: Int): Int {
        val safe = skip.coerceAtLeast(0)
        return if (safe <= 0) 0 else (safe + 19) / 20 * 20
    }

    /**
     * Example: type "movie", id "cine_popular", skip 5 → "movie:cine_popular:20".
     */
    private fun NormalizedCatalogEntry.cacheKey(skip: Int): String =
        "$type:$id:${floorToPageOffset(skip)}"

    /**
     * Turns a manifest catalog definition into an entry; id keeps the raw id for requests, while
     * slug drops the cine_/tv_ prefix for grouping and labels.
     */
    fun classifyCatalog(def: StremioCatalogDefinition): NormalizedCatalogEntry {
        val rawId = def.id.trim()
        val type = def.type.lowercase()
        // Only one leading prefix is removed: "cine_estudio_marvel" becomes "estudio_marvel",
        // while an id with neither prefix is kept as is.
        val stripped = rawId.replace(Regex("^(cine_|tv_)", RegexOption.IGNORE_CASE), "")
        // Checks run in this order, so a slug starting with "estudio_" or "genero_" is never
        // tested against the platform ids. Anything unmatched is EDITORIAL.
        val group = when {
            stripped.startsWith("estudio_", ignoreCase = true) -> CatalogGroup.STUDIO
            stripped.startsWith("genero_", ignoreCase = true) -> CatalogGroup.GENRE_TV
            PLATFORM_ID_SET.contains(stripped.lowercase(Locale.ROOT)) -> CatalogGroup.PLATFORM
            else -> CatalogGroup.EDITORIAL
        }
        // A known slug takes its pt-BR label; otherwise the catalog's name, or the slug if the
        // name is null, with whitespace runs collapsed to single spaces.
        val name = PT_BR_LABELS[stripped.lowercase(Locale.ROOT)]
            ?: (def.name ?: stripped).replace(Regex("\\s+"), " ").trim()
        // Any type other than "series" is stored as "movie". supportsSkip is always true here.
        return NormalizedCatalogEntry(
            id = rawId,
            slug = stripped,
            type = if (type == "series") "series" else "movie",
            name = name,
            group = group,
            supportsSkip = true,
        )
    }

    /**
     * The GENRE_TV check comes before the slug checks. Examples: genre "Drama" → "Séries de
     * Drama"; editorial popular movie → "Filmes · Populares"; platform Netflix series → "Séries
     * Netflix".
     */
    fun formatShelfTitle(entry: NormalizedCatalogEntry): String {
        val isSeries = entry.type == "series"
        return when {
            entry.group == CatalogGroup.GENRE_TV -> "Séries de ${entry.name}"
            entry.slug.equals("enemision", ignoreCase = true) -> "Séries em Exibição"
            entry.slug.equals("miniseries", ignoreCase = true) -> "Minisséries"
            entry.slug.equals("anime", ignoreCase = true) ->
                if (isSeries) "Animes (Séries)" else "Filmes de Anime"
            else -> {
                val noun = if (isSeries) "Séries" else "Filmes"
                if (entry.group == CatalogGroup.EDITORIAL) "$noun · ${entry.name}" else "$noun ${entry.name}"
            }
        }
    }

    /**
     * Offline fallback list: 10 editorial, 6 genre, then a movie and a series entry for each of
     * the 10 platforms and 10 studios, 56 entries in all. The ids follow the same cine_/tv_ and
     * estudio_ scheme that classifyCatalog expects.
     */
    fun buildDefaultEntries(): List<NormalizedCatalogEntry> = buildList {
        addAll(DEFAULT_EDITORIAL_ENTRIES)
        addAll(DEFAULT_GENRE_TV_ENTRIES)
        PLATFORM_OPTIONS.forEach { option ->
            add(NormalizedCatalogEntry("cine_${option.id}", option.id, "movie", option.label, CatalogGroup.PLATFORM, true))
            add(NormalizedCatalogEntry("tv_${option.id}", option.id, "series", option.label, CatalogGroup.PLATFORM, true))
        }
        STUDIO_OPTIONS.forEach { option ->
            add(NormalizedCatalogEntry("cine_estudio_${option.id}", "estudio_${option.id}", "movie", option.label, CatalogGroup.STUDIO, true))
            add(NormalizedCatalogEntry("tv_estudio_${option.id}", "estudio_${option.id}", "series", option.label, CatalogGroup.STUDIO, true))
        }
    }

    /**
     * Object properties initialize in declaration order, so this must stay below PLATFORM_OPTIONS.
     */
    private val PLATFORM_ID_SET = PLATFORM_OPTIONS.map { it.id }.toSet()

    /**
     * Keys are lowercase slugs with the cine_/tv_ prefix already removed, matching how
     * classifyCatalog looks them up.
     */
    private val PT_BR_LABELS = mapOf(
        "tendencias" to "Tendências",
        "popular" to "Populares",
        "top" to "Mais Bem Avaliados",
        "enemision" to "Em Exibição",
        "anime" to "Anime",
        "miniseries" to "Minisséries",
        "genero_accion" to "Ação & Aventura",
        "genero_comedia" to "Comédia",
        "genero_crimen" to "Crime",
        "genero_drama" to "Drama",
        "genero_misterio" to "Mistério",
        "genero_scifi" to "Sci-Fi & Fantasia",
        "netflix" to "Netflix",
        "prime" to "Prime Video",
        "disney" to "Disney+",
        "max" to "Max (HBO)",
        "globoplay" to "Globoplay",
        "appletv" to "Apple TV+",
        "paramount" to "Paramount+",
        "crunchyroll" to "Crunchyroll",
        "hulu" to "Hulu",
        "amcp" to "AMC+",
        "estudio_marvel" to "Marvel Studios",
        "estudio_pixar" to "Pixar",
        "estudio_waltdisney" to "Walt Disney",
        "estudio_disneyanim" to "Disney Animation",
        "estudio_lucasfilm" to "Lucasfilm",
        "estudio_warner" to "Warner Bros.",
        "estudio_universal" to "Universal",
        "estudio_dreamworks" to "DreamWorks",
        "estudio_paramount" to "Paramount Pictures",
        "estudio_sony" to "Sony Pictures",
    )

    /**
     * Editorial defaults in home order; slugs here must match the editorial branches in
     * buildTmdbFallbackEndpoint and formatShelfTitle.
     */
    val DEFAULT_EDITORIAL_ENTRIES = listOf(
        NormalizedCatalogEntry("tv_enemision", "enemision", "series", "Em Exibição", CatalogGroup.EDITORIAL, true),
        NormalizedCatalogEntry("cine_tendencias", "tendencias", "movie", "Tendências", CatalogGroup.EDITORIAL, true),
        NormalizedCatalogEntry("tv_tendencias", "tendencias", "series", "Tendências", CatalogGroup.EDITORIAL, true),
        NormalizedCatalogEntry("cine_popular", "popular", "movie", "Populares", CatalogGroup.EDITORIAL, true),
        NormalizedCatalogEntry("tv_popular", "popular", "series", "Populares", CatalogGroup.EDITORIAL, true),
        NormalizedCatalogEntry("cine_anime", "anime", "movie", "Anime", CatalogGroup.EDITORIAL, true),
        NormalizedCatalogEntry("tv_anime", "anime", "series", "Anime", CatalogGroup.EDITORIAL, true),
        NormalizedCatalogEntry("tv_miniseries", "miniseries", "series", "Minisséries", CatalogGroup.EDITORIAL, true),
        NormalizedCatalogEntry("cine_top", "top", "movie", "Mais Bem Avaliados", CatalogGroup.EDITORIAL, true),
        NormalizedCatalogEntry("tv_top", "top", "series", "Mais Bem Avaliados", CatalogGroup.EDITORIAL, true),
    )

    /**
     * Series-only genre entries; their slugs are also the keys of TMDB_TV_GENRE_FALLBACK and
     * PT_BR_LABELS.
     */
    val DEFAULT_GENRE_TV_ENTRIES = listOf(
        NormalizedCatalogEntry("tv_genero_accion", "genero_accion", "series", "Ação & Aventura", CatalogGroup.GENRE_TV, true),
        NormalizedCatalogEntry("tv_genero_comedia", "genero_comedia", "series", "Comédia", CatalogGroup.GENRE_TV, true),
        NormalizedCatalogEntry("tv_genero_crimen", "genero_crimen", "series", "Crime", CatalogGroup.GENRE_TV, true),
        NormalizedCatalogEntry("tv_genero_drama", "genero_drama", "series", "Drama", CatalogGroup.GENRE_TV, true),
        NormalizedCatalogEntry("tv_genero_misterio", "genero_misterio", "series", "Mistério", CatalogGroup.GENRE_TV, true),
        NormalizedCatalogEntry("tv_genero_scifi", "genero_scifi", "series", "Sci-Fi & Fantasia", CatalogGroup.GENRE_TV, true),
    )

    val TOP_HOME_PLATFORM_IDS = listOf("netflix", "prime", "disney")
    val TOP_HOME_STUDIO_IDS = listOf("marvel", "pixar", "waltdisney")

    /**
     * Returns a TMDB path relative to the API base. Platform, studio and TV genre lookups are
     * tried before the editorial slugs, and an unknown slug ends at the popular list.
     */
    private fun buildTmdbFallbackEndpoint(entry: NormalizedCatalogEntry, page: Int): String {
        val slug = entry.slug.lowercase(Locale.ROOT)
        val isSeries = entry.type == "series"
        val mediaPath = if (isSeries) "tv" else "movie"

        // URLEncoder turns the pipes into %7C. Example: prime movie, page 2 →
        // "discover/movie?watch_region=BR&with_watch_providers=119%7C2100&sort_by=popularity.desc&include_adult=false&page=2".
        TMDB_PLATFORM_FALLBACK[slug]?.let { provider ->
            val providers = URLEncoder.encode(provider.providerIds, "UTF-8")
            return "discover/$mediaPath?watch_region=${provider.region}&with_watch_providers=$providers" +
                "&sort_by=popularity.desc&include_adult=false&page=$page"
        }

        // An estudio_ slug missing from the map falls through to the later branches, ending at the
        // popular list.
        if (slug.startsWith("estudio_")) {
            val studioSlug = slug.removePrefix("estudio_")
            val companyId = TMDB_STUDIO_FALLBACK[studioSlug]
            if (companyId != null) {
                return "discover/$mediaPath?with_companies=$companyId" +
                    "&sort_by=popularity.desc&include_adult=false&page=$page"
            }
        }

        if (isSeries) {
            TMDB_TV_GENRE_FALLBACK[slug]?.let { genreId ->
                return "discover/tv?with_genres=$genreId&sort_by=popularity.desc&include_adult=false&page=$page"
            }
        }

        // enemision and miniseries have dedicated endpoints only for series; for movies they fall
        // to the else branch.
        return when {
            slug == "enemision" && isSeries -> "tv/on_the_air?page=$page"
            slug == "tendencias" -> "trending/$mediaPath/week?page=$page"
            slug == "popular" -> "$mediaPath/popular?page=$page"
            slug == "top" -> "$mediaPath/top_rated?page=$page"
            slug == "anime" ->
                "discover/$mediaPath?with_genres=16&with_original_language=ja&sort_by=popularity.desc&include_adult=false&page=$page"
            slug == "miniseries" && isSeries ->
                "discover/tv?with_type=2&sort_by=popularity.desc&include_adult=false&page=$page"
            else -> "$mediaPath/popular?page=$page"
        }
    }

    /**
     * Maps a TMDB results page into Stremio-shaped items so they can be cached and turned into
     * shelves like Stremio results.
     */
    internal suspend fun fetchTmdbFallbackMetas(
        entry: NormalizedCatalogEntry,
        alignedSkip: Int,
    ): List<StremioMetaItem> {
        // Stremio offsets and TMDB pages both step by 20: offset 0 → page 1, offset 40 → page 3.
        val page = (alignedSkip.coerceAtLeast(0) / 20) + 1
        val isSeries = entry.type == "series"
        val endpoint = buildTmdbFallbackEndpoint(entry, page)
        val results = TmdbApiClient.fetchCatalogDiscoverList(endpoint, isSeries)
        val mediaPrefix = if (isSeries) "s" else "m"

        // Results without a TMDB id or with a blank title are dropped. Ids take the form
        // "tmdb_s_<id>" or "tmdb_m_<id>", a "/10" suffix is stripped from the rating, and a genre
        // string splits on commas, becoming null when nothing remains.
        return results.mapNotNull { tmdb ->
            val tmdbNumericId = tmdb.tmdbId ?: return@mapNotNull null
            val title = tmdb.title?.trim() ?: return@mapNotNull null
            if (title.isBlank()) return@mapNotNull null
            StremioMetaItem(
                id = "tmdb_${mediaPrefix}_$tmdbNumericId",
                moviedbId = tmdbNumericId,
                type = entry.type,
                name = title,
                poster = tmdb.poster,
                background = tmdb.backdrop,
                description = tmdb.plot,
                releaseInfo = tmdb.year,
                year = tmdb.year,
                imdbRating = tmdb.rating?.removeSuffix("/10"),
                genre = tmdb.genre?.split(",")?.map { it.trim() }?.filter { it.isNotBlank() }?.takeIf { it.isNotEmpty() },
            )
        }
    }

    /**
     * Moves the whole load, disk reads included, onto the IO dispatcher.
     */
    suspend fun getManifestEntries(forceRefresh: Boolean = false): List<NormalizedCatalogEntry> =
        withContext(Dispatchers.IO) { loadManifestEntries(forceRefresh) }

    // Serves cached entries (revalidating stale ones in the background) unless a refresh is forced.
    private suspend fun loadManifestEntries(forceRefresh: Boolean): List<NormalizedCatalogEntry> {
        // Without forceRefresh, memory wins over disk; a stale hit still returns immediately.
        if (!forceRefresh) {
            cachedManifestEntries?.takeIf { it.second.isNotEmpty() }?.let { cached ->
                if (System.currentTimeMillis() - cached.first >= CACHE_TTL_MS) revalidateManifestInBackground()
                return cached.second
            }
            readDiskManifestEntry()?.let { (entries, fresh) ->
                if (!fresh) revalidateManifestInBackground()
                return entries
            }
        }
        // Network failures are swallowed and treated as an empty result, so the cached entries or
        // the defaults below are used instead.
        val fetched = try {
            fetchManifestFromNetwork()
        } catch (_: Exception) {
            emptyList()
        }
        if (fetched.isNotEmpty()) return fetched
        // A forced refresh that fails still returns cached entries of any age; buildDefaultEntries
        // is the last resort, so this never returns an empty list.
        return getCachedManifestEntriesSync() ?: buildDefaultEntries()
    }

    /**
     * Duplicate type:id pairs keep their first occurrence. Caches are updated only for a non-empty
     * list, so an empty manifest never replaces good entries.
     */
    private suspend fun fetchManifestFromNetwork(): List<NormalizedCatalogEntry> {
        val manifest = networkSemaphore.withPermit { StremioApiClient.getManifest(MANIFEST_URL) }
        val entries = manifest?.catalogs.orEmpty()
            .map { classifyCatalog(it) }
            .distinctBy { "${it.type}:${it.id}" }
        if (entries.isNotEmpty()) {
            cachedManifestEntries = System.currentTimeMillis() to entries
            writeDiskManifest(entries)
        }
        return entries
    }

    /**
     * Fire-and-forget: the result reaches callers only through the caches updated by
     * fetchManifestFromNetwork, and errors are dropped.
     */
    private fun revalidateManifestInBackground() {
        if (isBackgroundRevalidatingManifest) return
        isBackgroundRevalidatingManifest = true
        repoScope.launch {
            try {
                fetchManifestFromNetwork()
            } catch (_: Exception) {
            } finally {
                isBackgroundRevalidatingManifest = false
            }
        }
    }

    /**
     * Moves the load, cache lookups included, onto the IO dispatcher.
     */
    suspend fun fetchCatalogMetas(entry: NormalizedCatalogEntry, skip: Int = 0, forceRefresh: Boolean = false): List<StremioMetaItem> =
        withContext(Dispatchers.IO) { loadCatalogMetas(skip, entry, forceRefresh) }

    // Concurrent requests for the same page share one network call.
    private suspend fun loadCatalogMetas(
        skip: Int,
        entry: NormalizedCatalogEntry,
        forceRefresh: Boolean = false,
    ): List<StremioMetaItem> {
        // skip is rounded up to a page offset, so offsets 1 through 20 share one key and one
        // request at offset 20.
        val alignedSkip = floorToPageOffset(skip)
        val cacheKey = entry.cacheKey(skip)
        if (!forceRefresh) {
            getCachedCatalogMetasEntry(entry.type, entry.id, skip)?.let { (items, fresh) ->
                if (!fresh) revalidateCatalogInBackground(cacheKey, entry, alignedSkip)
                return items
            }
        }
        // Under the lock, the first caller installs a fresh deferred and becomes owner; later
        // callers get the existing one.
        val (deferred, isOwner) = synchronized(inflightLock) {
            val existing = inflightCatalogRequests[cacheKey]
            if (existing != null) {
                existing to false
            } else {
                val created = CompletableDeferred<List<StremioMetaItem>>()
                inflightCatalogRequests[cacheKey] = created
                created to true
            }
        }
        // Waiters receive the owner's result, or its exception rethrown by await.
        if (!isOwner) return deferred.await()
        try {
            val items = fetchCatalogFromNetwork(entry, alignedSkip, cacheKey)
            deferred.complete(items)
            return items
        } catch (e: Exception) {
            // Completing exceptionally wakes waiters with the same error rather than leaving them
            // suspended.
            deferred.completeExceptionally(e)
            throw e
        } finally {
            // Removal runs on success and on failure, so the next call after completion starts a
            // fresh load instead of reusing a finished deferred.
            synchronized(inflightLock) { inflightCatalogRequests.remove(cacheKey) }
        }
    }

    // Falls back to TMDB discover when the Stremio catalog returns nothing.
    private suspend fun fetchCatalogFromNetwork(
        entry: NormalizedCatalogEntry,
        alignedSkip: Int,
        cacheKey: String,
    ): List<StremioMetaItem> {
        // Stremio errors become an empty list here; an exception from the TMDB path is not caught
        // in this method.
        val stremioItems = try {
            networkSemaphore.withPermit {
                // Offset 0 sends no extra; any other offset sends "skip=<offset>".
                StremioApiClient.getCatalog(MANIFEST_URL, entry.type, entry.id, alignedSkip.takeIf { it > 0 }?.let { "skip=$it" })
            }
        } catch (_: Exception) {
            emptyList()
        }
        val items = stremioItems.ifEmpty { fetchTmdbFallbackMetas(entry, alignedSkip) }
        // Empty results are never cached, so the next call for this key goes back to the network.
        if (items.isNotEmpty()) {
            catalogCache[cacheKey] = CachedMetas(System.currentTimeMillis(), items)
            writeDiskCatalog(cacheKey, items)
        }
        return items
    }

    /**
     * At most one refetch per key runs at once. Results only update the caches and are not
     * returned to anyone.
     */
    private fun revalidateCatalogInBackground(cacheKey: String, entry: NormalizedCatalogEntry, alignedSkip: Int) {
        if (!backgroundRevalidatingKeys.add(cacheKey)) return
        repoScope.launch {
            try {
                fetchCatalogFromNetwork(entry, alignedSkip, cacheKey)
            } catch (_: Exception) {
            } finally {
                backgroundRevalidatingKeys.remove(cacheKey)
            }
        }
    }

    /**
     * Items with blank names are dropped before indexing, so a fallback id such as
     * "stremio_tv_popular_s_3" uses the index after filtering. distinctBy keeps the first item of
     * each id. Returns null when nothing remains.
     */
    internal fun buildShelfResult(
        entry: NormalizedCatalogEntry,
        metas: List<StremioMetaItem>,
    ): CatalogShelfResult? {
        val title = formatShelfTitle(entry)
        val isSeries = entry.type == "series"
        val carousel = if (isSeries) {
            val mapped = metas.filter { it.name.isNotBlank() }.mapIndexed { i, meta ->
                val item = meta.toSeriesItem("", title)
                if (item.id.isBlank()) item.copy(id = "stremio_${entry.id}_s_$i") else item
            }.distinctBy { it.id }
            if (mapped.isEmpty()) return null
            CategoryCarouselItem(title = title, type = ContentType.SERIES, series = mapped)
        } else {
            val mapped = metas.filter { it.name.isNotBlank() }.mapIndexed { i, meta ->
                val item = meta.toMovieItem("", title)
                if (item.id.isBlank()) item.copy(id = "stremio_${entry.id}_m_$i") else item
            }.distinctBy { it.id }
            if (mapped.isEmpty()) return null
            CategoryCarouselItem(title = title, type = ContentType.MOVIE, movies = mapped)
        }
        // rawCount is the size before filtering and deduplication, so it can exceed the carousel's
        // item count.
        return CatalogShelfResult(
            key = entry.key,
            entry = entry,
            carousel = carousel,
            rawCount = metas.size,
        )
    }

    /**
     * Turns both failure cases into IOException with the catalog id in the message: "empty:<id>"
     * for no metas and "unmapped:<id>:<count>" when none survive mapping.
     */
    private suspend fun loadCatalogShelf(
        entry: NormalizedCatalogEntry,
        skip: Int = 0,
    ): CatalogShelfResult {
        val metas = loadCatalogMetas(skip, entry)
        if (metas.isEmpty()) {
            throw java.io.IOException("empty:${entry.id}")
        }
        return buildShelfResult(entry, metas)
            ?: throw java.io.IOException("unmapped:${entry.id}:${metas.size}")
    }

    /**
     * Unlike loadShelvesForEntity, failures propagate to the caller as the IOExceptions thrown by
     * loadCatalogShelf.
     */
    suspend fun fetchCatalogShelf(
        entry: NormalizedCatalogEntry,
        skip: Int = 0,
    ): CatalogShelfResult =
        withContext(Dispatchers.IO) { loadCatalogShelf(entry, skip) }

    /**
     * coroutineScope provides the scope for the parallel async loads and returns only after all of
     * them finish.
     */
    suspend fun fetchShelvesForEntity(
        group: CatalogGroup,
        entityId: String,
        entries: List<NormalizedCatalogEntry>? = null,
    ): List<CatalogShelfResult> = coroutineScope {
        loadShelvesForEntity(entries, group, entityId)
    }

    // Loads every shelf belonging to one platform or studio in parallel, skipping failed ones.
    private suspend fun CoroutineScope.loadShelvesForEntity(
        entries: List<NormalizedCatalogEntry>?,
        group: CatalogGroup,
        entityId: String,
    ): List<CatalogShelfResult> {
        // Studios are matched on their prefixed slug. Example: STUDIO "pixar" → "estudio_pixar",
        // which matches cine_estudio_pixar and tv_estudio_pixar.
        val slug = if (group == CatalogGroup.STUDIO) "estudio_$entityId" else entityId
        val source = entries ?: getManifestEntries()
        // Matching ignores case. When the supplied or manifest entries have none, the built-in
        // defaults are searched instead.
        val matching = source.filter { it.group == group && it.slug.equals(slug, ignoreCase = true) }
            .ifEmpty {
                buildDefaultEntries().filter { it.group == group && it.slug.equals(slug, ignoreCase = true) }
            }
        // Each shelf loads in its own async; a failure turns into null and is filtered out, so the
        // result keeps the order of matching, minus failed shelves.
        return matching
            .map { entry -> async { runCatching { loadCatalogShelf(entry) }.getOrNull() } }
            .awaitAll()
            .filterNotNull()
    }
}
