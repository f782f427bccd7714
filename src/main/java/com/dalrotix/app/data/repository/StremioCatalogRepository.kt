package com.dalrotix.app.data.repository

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.dalrotix.app.data.api.StremioApiClient
import com.dalrotix.app.data.model.StremioManifest
import com.dalrotix.app.data.model.StremioMetaItem
import com.dalrotix.app.util.StreamSource
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class StremioCatalogRepository(private val context: Context) {

    private val TAG = "StremioCatalogRepository"

    private val PREFS_NAME = "dalrotix_prefs"
    private val KEY_ACTIVE_ADDON_URL = "dalrotix_active_addon_url"

    // Addon used when neither a synced addon nor a saved URL is available
    val DEFAULT_ADDON_URL = "https://torrentio.strem.fun/manifest.json"

    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    // Cache for the active manifest and active addon catalogs
    private var cachedManifest: StremioManifest? = null
    private val catalogCache = ConcurrentHashMap<String, List<StremioMetaItem>>()

    /**
     * Retrieves the active addon manifest URL, prioritizing the synced global addons.
     */
    fun getActiveAddonUrl(): String {
        // First check if any Synced Global Addon is available and active (not toggled off)
        val syncedAddons = GlobalAddonSyncManager.getCachedGlobalAddonsSync(context)
        
        // The first synced addon that is not disabled wins, so the order of the synced list
        // decides which addon is active.
        val firstEnabledAddon = syncedAddons.firstOrNull { addon ->
            !GlobalAddonSyncManager.isAddonDisabled(context, addon.url)
        }

        val firstEnabledUrl = firstEnabledAddon?.url
        if (!firstEnabledUrl.isNullOrBlank()) {
            return firstEnabledUrl.trim()
        }

        // Fallback to legacy active url saved in shared preferences if no synced addons
        val savedUrl = prefs.getString(KEY_ACTIVE_ADDON_URL, null)?.trim()
        if (!savedUrl.isNullOrBlank()) {
            // Check if this legacy saved url is disabled
            if (!GlobalAddonSyncManager.isAddonDisabled(context, savedUrl)) {
                return savedUrl
            }
            // If it was disabled, remove it from legacy shared prefs so we default safely
            prefs.edit().remove(KEY_ACTIVE_ADDON_URL).apply()
        }
        return DEFAULT_ADDON_URL
    }

    /**
     * Set and persist the active addon HTTP URL
     */
    fun setActiveAddonUrl(url: String) {
        val trimmedUrl = url.trim()
        // Stored trimmed so the disabled-URL check in getActiveAddonUrl compares the same string.
        prefs.edit().putString(KEY_ACTIVE_ADDON_URL, trimmedUrl).apply()
        // Reset cache when active addon changes
        cachedManifest = null
        // Cached manifest and catalogs belong to the previous addon and must not be served for the
        // new one.
        catalogCache.clear()
    }

    /**
     * Loads the addon's manifest.json, using the cached one unless a refresh is forced.
     */
    fun loadManifest(
        addonUrl: String? = null,
        forceRefresh: Boolean = false
    ): Flow<Resource<StremioManifest>> = flow {
        emit(Resource.Loading)

        // The cached manifest is returned whatever addonUrl is passed; only forceRefresh or
        // setActiveAddonUrl makes it fetch again.
        if (!forceRefresh && cachedManifest != null) {
            emit(Resource.Success(cachedManifest!!))
            return@flow
        }

        // Resolved inside the flow, so the preferences read runs on the IO dispatcher set by
        // flowOn.
        val targetUrl = addonUrl ?: getActiveAddonUrl()
        try {
            val manifest = StremioApiClient.getManifest(targetUrl)
            // A manifest with a blank id counts as a failed load and is not cached.
            if (manifest != null && manifest.id.isNotBlank()) {
                cachedManifest = manifest
                emit(Resource.Success(manifest))
            } else {
                emit(Resource.Error("Não foi possível carregar o manifesto do Add-on. Verifique a URL."))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error loading manifest: ${e.message}", e)
            emit(Resource.Error("Erro de conexão ao carregar Add-on: ${e.localizedMessage}", e))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Loads a catalog, cached per type, catalog id and extra args.
     */
    fun loadCatalog(
        type: String,
        catalogId: String,
        addonBaseUrl: String? = null,
        extraArgs: String? = null,
        forceRefresh: Boolean = false
    ): Flow<Resource<List<StremioMetaItem>>> = flow {
        emit(Resource.Loading)

        // A null extraArgs and an empty one give the same key, so "movie_top_" serves both; the
        // addon URL is not part of the key.
        val cacheKey = "${type}_${catalogId}_${extraArgs ?: ""}"
        if (!forceRefresh && catalogCache.containsKey(cacheKey)) {
            val cachedItems = catalogCache[cacheKey]
            if (cachedItems != null) {
                emit(Resource.Success(cachedItems))
                return@flow
            }
        }

        val targetUrl = addonBaseUrl ?: getActiveAddonUrl()
        try {
            val items = StremioApiClient.getCatalog(targetUrl, type, catalogId, extraArgs)
            if (items.isNotEmpty()) {
                catalogCache[cacheKey] = items
                emit(Resource.Success(items))
            } else {
                // Return empty list on success if empty
                catalogCache[cacheKey] = emptyList()
                emit(Resource.Success(emptyList()))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error loading catalog $type/$catalogId: ${e.message}", e)
            emit(Resource.Error("Falha ao carregar catálogo: ${e.localizedMessage}", e))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Loads and parses a dynamic JSON feed of streams from the given URL.
     */
    fun loadDynamicJsonFeed(url: String): Flow<Resource<List<StreamSource>>> = flow {
        emit(Resource.Loading)
        try {
            val streams = StremioApiClient.parseDynamicJson(url)
            if (streams.isNotEmpty()) {
                emit(Resource.Success(streams))
            } else {
                emit(Resource.Error("O JSON foi carregado mas não possui mídias ou streams válidos."))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error loading dynamic JSON from $url: ${e.message}", e)
            emit(Resource.Error("Falha ao processar arquivo JSON: ${e.localizedMessage}", e))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Resolves stream sources for the given type and id.
     */
    fun resolveStreams(
        type: String,
        id: String,
        addonBaseUrl: String? = null
    ): Flow<Resource<List<StreamSource>>> = flow {
        emit(Resource.Loading)

        val targetUrl = addonBaseUrl ?: getActiveAddonUrl()
        try {
            val streams = StremioApiClient.getStreams(targetUrl, type, id)
            // An empty stream list is still a success here, unlike loadDynamicJsonFeed, which
            // reports it as an error.
            emit(Resource.Success(streams))
        } catch (e: Exception) {
            emit(Resource.Error("Erro ao buscar streams: ${e.localizedMessage}", e))
        }
    }.flowOn(Dispatchers.IO)
}
