/*
 * Returns the combined live TV and sports channel list, either from the in-memory cache or by
 * refetching from the active addons. All work runs under liveFetchMutex, so concurrent callers
 * wait and then read the shared cache state. The addon set is resolved first and reduced to a
 * signature, and that signature decides whether the cache is still valid. On a refetch, registry
 * entries for excluded or disabled addons are pruned, addon channels are merged with remote
 * embeds, and the memory and disk caches are updated or cleared.
 */
package com.dalrotix.app.data.api

import android.content.Context

import com.dalrotix.app.data.api.ReiDosCanaisApiService.appContextRef
import com.dalrotix.app.data.api.ReiDosCanaisApiService.cachedAddonSignature
import com.dalrotix.app.data.api.ReiDosCanaisApiService.cachedLiveChannels
import com.dalrotix.app.data.api.ReiDosCanaisApiService.channelToEndpointRegistry
import com.dalrotix.app.data.api.ReiDosCanaisApiService.diskCacheLock
import com.dalrotix.app.data.api.ReiDosCanaisApiService.isChannelFromDisabledAddon
import com.dalrotix.app.data.api.ReiDosCanaisApiService.isLiveTvExcludedAddon
import com.dalrotix.app.data.api.ReiDosCanaisApiService.lastLiveChannelsFetchMs
import com.dalrotix.app.data.api.ReiDosCanaisApiService.liveFetchMutex
import com.dalrotix.app.data.api.ReiDosCanaisApiService.metadataCache
import com.dalrotix.app.data.api.ReiDosCanaisApiService.normalizeAddonSignatureUrl
import com.dalrotix.app.data.api.ReiDosCanaisApiService.normalizeChannelSlug
import com.dalrotix.app.data.api.ReiDosCanaisApiService.saimoEmbedsBySlug
import com.dalrotix.app.data.api.ReiDosCanaisApiService.saveChannelsToDiskCache
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.repository.GlobalAddonSyncManager
import com.dalrotix.app.util.StreamResolver

import java.io.File

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.withLock

suspend fun ReiDosCanaisApiService.fetchAllLiveTvAndSports(context: Context? = null, forceRefresh: Boolean = false): List<LiveChannel> {
    // The application context is stored only once, so later calls without a context can still
    // check disabled addons.
    if (context != null && appContextRef == null) appContextRef = context.applicationContext
    return liveFetchMutex.withLock {
        val now = System.currentTimeMillis()
        val appCtx = context?.applicationContext ?: appContextRef
        val configuredPairs = if (appCtx != null) {
            // A failure in reading configured addons yields an empty list, which lets the global
            // addon flow act as the fallback.
            Result.runCatching {
                StreamResolver.getConfiguredAddons(appCtx)
            }.getOrElse { emptyList() }
        } else emptyList()
        val effectivePairs = when {
            configuredPairs.isNotEmpty() -> configuredPairs
            GlobalAddonSyncManager.globalAddonsFlow.value.isNotEmpty() ->
                GlobalAddonSyncManager.globalAddonsFlow.value.map { it.name to it.url }
            else -> emptyList()
        }.filter { (_, url) ->
            !isLiveTvExcludedAddon(url) && (appCtx == null || !GlobalAddonSyncManager.isAddonDisabled(appCtx, url))
        }
        // Sorting makes the signature independent of addon order, so addons b and a both give
        // "a|b".
        val signature = effectivePairs.map { (_, url) -> normalizeAddonSignatureUrl(url) }
            .filter { it.isNotBlank() }
            .sorted()
            .joinToString("|")
        val hasDisabledCachedChannels = cachedLiveChannels.any { isChannelFromDisabledAddon(appCtx, it) }
        // Cached channels are reused for up to 15 minutes while the addon set is unchanged.
        if (
            !forceRefresh &&
            !hasDisabledCachedChannels &&
            cachedLiveChannels.isNotEmpty() &&
            cachedAddonSignature == signature &&
            now - lastLiveChannelsFetchMs < 900_000L
        ) {
            cachedLiveChannels
        } else {
            // Registry pruning runs only when the addon set changed, a cached channel belongs to a
            // disabled addon, or a refresh is forced.
            if (cachedAddonSignature != signature || hasDisabledCachedChannels || forceRefresh) {
                // An explicit iterator allows entries to be removed while iterating, together with
                // their metadataCache entries.
                val iterator = channelToEndpointRegistry.entries.iterator()
                while (iterator.hasNext()) {
                    val (key, ep) = iterator.next()
                    if (isLiveTvExcludedAddon(ep.addonBaseUrl) ||
                        (appCtx != null && GlobalAddonSyncManager.isAddonDisabled(appCtx, ep.addonBaseUrl))
                    ) {
                        metadataCache.remove(key)
                        iterator.remove()
                    }
                }
            }
            // coroutineScope returns only after any child coroutines started inside it have
            // finished.
            val fetchPair = coroutineScope {
                loadLiveTvAndSports(effectivePairs)
            }
            val channels = fetchPair.first
            val remoteEmbeds = fetchPair.second
            val fetchedSlugs = HashSet<String>()
            val mergedById = LinkedHashMap<String, LiveChannel>()
            for (ch in channels) {
                if (appCtx != null && isChannelFromDisabledAddon(appCtx, ch)) continue
                val slug = normalizeChannelSlug(ch.name)
                // A slug counts as covered only when saimoEmbedsBySlug holds a non-empty entry for
                // it.
                if (slug.isNotBlank() && !saimoEmbedsBySlug[slug].isNullOrEmpty()) {
                    fetchedSlugs.add(slug)
                }
                // The first channel seen with a given id is kept, and later duplicates are
                // dropped.
                mergedById.putIfAbsent(ch.id, ch)
            }
            // Remote embeds only fill in slugs not already covered by addon channels.
            for ((slug, ch) in remoteEmbeds) {
                // Embeds also go through putIfAbsent, so an embed whose id matches an addon
                // channel is dropped.
                if (slug !in fetchedSlugs) mergedById.putIfAbsent(ch.id, ch)
            }
            val result = mergedById.values.toList()

            val finalChannels = when {
                result.isNotEmpty() -> {
                    cachedLiveChannels = result
                    cachedAddonSignature = signature
                    lastLiveChannelsFetchMs = System.currentTimeMillis()
                    saveChannelsToDiskCache(appCtx, result, signature)
                    result
                }
                // An empty fetch keeps the old cache when the addon set is unchanged, but the
                // timestamp is not updated, so the next call fetches again.
                cachedAddonSignature == signature && !hasDisabledCachedChannels -> {
                    cachedLiveChannels
                }
                else -> {
                    // An empty fetch after the addon set changed clears the cache and its disk
                    // files, so channels from removed addons are not restored.
                    cachedLiveChannels = emptyList()
                    cachedAddonSignature = signature
                    lastLiveChannelsFetchMs = System.currentTimeMillis()
                    if (appCtx != null) {
                        // Holding diskCacheLock runs the file deletion under the same lock as any
                        // other code that locks it.
                        synchronized(diskCacheLock) {
                            runCatching {
                                File(appCtx.cacheDir, "dalrotix_live_channels_cache_v4.json").delete()
                                File(appCtx.cacheDir, "dalrotix_live_channels_cache_v4.json.tmp").delete()
                            }
                        }
                    }
                    emptyList()
                }
            }
            finalChannels
        }
    }
}
