/*
 * Refreshes the global addon list and returns it. The in-memory copy is returned while the last
 * sync is under two minutes old; otherwise a remote fetch runs under syncMutex. A remote result is
 * saved to local storage, published to _globalAddonsFlow and injected into the engine, and it
 * decides which caches are cleared. When no remote source answers, the local cache is reloaded
 * instead. Both paths then try an M3U sync.
 */
package com.dalrotix.app.data.repository

import android.content.Context
import android.util.Log
import com.dalrotix.app.data.api.ReiDosCanaisApiService
import com.dalrotix.app.util.StreamResolver
import kotlinx.coroutines.sync.withLock

suspend fun GlobalAddonSyncManager.syncNow(
        context: Context,
        forceRefresh: Boolean = false,
        forceM3uDownload: Boolean = false
    ): List<GlobalAddon> {
        val appContext = context.applicationContext
        val now = System.currentTimeMillis()

        // On a cold start, the saved timestamp is restored only when some cached data exists, so a
        // stale timestamp with nothing cached still forces a fetch.
        if (!forceRefresh && lastInMemorySyncMs <= 0L) {
            val savedLastSyncMs = appContext
                .getSharedPreferences("dalrotix_global_addons_prefs", Context.MODE_PRIVATE)
                .getLong("last_sync_timestamp_ms", 0L)

            val hasLocalCache =
                inMemoryAddons.isNotEmpty() ||
                    inMemoryGlobalM3u.isNotEmpty() ||
                    loadCachedAddons(appContext).isNotEmpty() ||
                    loadCachedGlobalM3uLists(appContext).isNotEmpty()

            if (savedLastSyncMs > 0L && hasLocalCache) {
                lastInMemorySyncMs = savedLastSyncMs
                lastGlobalM3uSyncAttemptMs = savedLastSyncMs
            }
        }

        // Fast path without the lock; checked again once the lock is held.
        if (!forceRefresh &&
            (inMemoryAddons.isNotEmpty() || inMemoryGlobalM3u.isNotEmpty()) &&
            now - lastInMemorySyncMs < 120000L
        ) {
            return inMemoryAddons
        }

        return syncMutex.withLock {
            val lockedNow = System.currentTimeMillis()
            // Callers that waited on the mutex re-check freshness here, so they reuse the sync the
            // first caller just finished instead of fetching again.
            if (!forceRefresh &&
                (inMemoryAddons.isNotEmpty() || inMemoryGlobalM3u.isNotEmpty()) &&
                lockedNow - lastInMemorySyncMs < 120000L
            ) {
                return@withLock inMemoryAddons
            }

            // Both snapshots are taken before the fetch, because the fields are overwritten below.
            // Comparing them as sets of canonical URLs ignores order and URL spelling differences.
            val hadAddonsBefore = inMemoryAddons
                .map { canonicalizeUrl(it.url) }
                .toSet()
            val cachedDisabledBefore = inMemoryDisabledUrls

            // The backend API is queried only when the Supabase fetch returns null.
            val remoteAddonsAndDisables = fetchAddonsFromSupabase() ?: fetchAddonsFromBackendApi()

            if (remoteAddonsAndDisables != null) {
                val remoteAddons = remoteAddonsAndDisables.first
                val remoteDisabledUrls = remoteAddonsAndDisables.second

                val remoteAddonUrls = remoteAddons
                    .map { canonicalizeUrl(it.url) }
                    .toSet()
                val hasAddonListChanged =
                    hadAddonsBefore != remoteAddonUrls ||
                        cachedDisabledBefore != remoteDisabledUrls

                saveAddonsToLocalCache(appContext, remoteAddons)
                saveDisabledAddonsToLocalCache(appContext, remoteDisabledUrls)
                inMemoryAddons = remoteAddons
                inMemoryDisabledUrls = remoteDisabledUrls
                lastInMemorySyncMs = System.currentTimeMillis()
                _globalAddonsFlow.value = remoteAddons

                injectGlobalAddonsIntoEngine(appContext, remoteAddons, remoteDisabledUrls)

                // A changed set of addons or disabled URLs drops every resolved stream and channel
                // cache. An unchanged set that has disabled URLs only purges the disabled
                // channels.
                if (hasAddonListChanged) {
                    StreamResolver.clearResolvedCache()
                    ReiDosCanaisApiService.clearCache(appContext)
                } else if (remoteDisabledUrls.isNotEmpty()) {
                    ReiDosCanaisApiService.purgeDisabledChannelsFromCache(appContext)
                }

                // runCatching keeps an M3U sync failure from discarding the addon result already
                // stored.
                runCatching { syncGlobalM3uNow(appContext, forceM3uDownload) }
                Log.d(
                    "GlobalAddonSyncManager",
                    "Sincronização remota concluída: ${remoteAddons.size} ativo(s), ${remoteDisabledUrls.size} desativado(s)."
                )
                return@withLock remoteAddons
            }

            // Both remote sources returned null. lastInMemorySyncMs is left unchanged here, so the
            // next call tries the remote sources again.
            val cachedAddons = loadCachedAddons(appContext)
            val cachedDisabledUrls = loadCachedDisabledUrls(appContext)
            inMemoryAddons = cachedAddons
            inMemoryDisabledUrls = cachedDisabledUrls
            _globalAddonsFlow.value = cachedAddons

            if (cachedAddons.isNotEmpty() || cachedDisabledUrls.isNotEmpty()) {
                injectGlobalAddonsIntoEngine(appContext, cachedAddons, cachedDisabledUrls)
            }

            if (cachedDisabledUrls.isNotEmpty()) {
                ReiDosCanaisApiService.purgeDisabledChannelsFromCache(appContext)
            }
            runCatching { syncGlobalM3uNow(appContext, forceM3uDownload) }
            cachedAddons
        }
    }
