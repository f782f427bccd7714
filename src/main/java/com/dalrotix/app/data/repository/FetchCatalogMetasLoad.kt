/*
 * Loads one page of catalog meta items for a catalog entry, serving from cache when possible and
 * deduplicating concurrent loads of the same page. Each call aligns the skip to a page boundary,
 * returns cached items (scheduling at most one background revalidation when they are stale), and
 * otherwise either waits on an in-flight request for the same key or becomes its owner. The owner
 * fetches from the worker under the repository's network semaphore, falls back to TMDB, caches
 * non-empty results, completes the shared deferred, and finally clears its in-flight entry.
 */
package com.dalrotix.app.data.repository

import android.util.Log
import com.dalrotix.app.data.api.StremioApiClient
import com.dalrotix.app.data.model.StremioMetaItem
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withPermit

internal suspend fun fetchCatalogMetasLoad(
    skip: Int,
    entry: NormalizedCatalogEntry,
    forceRefresh: Boolean
): List<StremioMetaItem> {
    // Round up to a multiple of 20 so pages share cache keys
    val requestedSkip = if (skip <= 0) 0 else ((skip + 19) / 20) * 20
    // One key serves the memory cache, the revalidation set, the in-flight map and the disk cache;
    // for example type "movie", id "top" and skip 7 align to 20 and give "movie:top:20".
    val key = "${entry.type}:${entry.id}:$requestedSkip"

    if (!forceRefresh) {
        val cacheResult = StreamingCatalogRepository.getCachedCatalogMetasEntry(entry.type, entry.id, requestedSkip)
        if (cacheResult != null) {
            val (cachedItems, isFresh) = cacheResult
            // The launch happens only when add reports the key as newly added, so repeated stale
            // hits do not start parallel revalidations of the same page.
            if (!isFresh && StreamingCatalogRepository.backgroundRevalidatingKeys.add(key)) {
                StreamingCatalogRepository.repoScope.launch {
                    StreamingCatalogRepository.revalidateCatalogMetas(entry, requestedSkip, key)
                }
            }
            // Stale items are returned right away; fresh data arrives only on a later call after
            // revalidation.
            return cachedItems
        }
    }

    val deferred: CompletableDeferred<List<StremioMetaItem>>
    val isOwner: Boolean
    // Lookup and insertion share one lock, so for each key exactly one caller becomes the owner
    // and every other concurrent caller joins its deferred.
    synchronized(StreamingCatalogRepository.inflightLock) {
        val existing = StreamingCatalogRepository.inflightCatalogRequests[key]
        if (existing != null) {
            deferred = existing
            isOwner = false
        } else {
            deferred = CompletableDeferred()
            StreamingCatalogRepository.inflightCatalogRequests[key] = deferred
            isOwner = true
        }
    }
    if (!isOwner) {
        // Joiners get the owner's result; if the deferred completes exceptionally they get an
        // empty list instead.
        return try {
            deferred.await()
        } catch (_: Exception) {
            emptyList()
        }
    }

    try {
        var items = emptyList<StremioMetaItem>()
        try {
            // Skip Worker fetch if it's in cooldown
            if (!StremioApiClient.isWorkerInCooldown()) {
                // Limits concurrent Worker requests; the TMDB fallback runs outside it.
                StreamingCatalogRepository.networkSemaphore.withPermit {
                    // Cooldown is checked again after acquiring a permit, since it may have
                    // started while this call waited.
                    if (!StremioApiClient.isWorkerInCooldown()) {
                        // The first page sends no skip value, so only later pages carry "skip=N".
                        val workerCacheKey = if (requestedSkip > 0) "skip=$requestedSkip" else null

                        // Fetch with the aligned page's skip value.
                        items = StremioApiClient.getCatalog(
                            "https://catalog.example/eyJsYW5nIjoicHQtQlIiLCJyZWdpb24iOiJCUiIsInBsYXRmb3JtcyI6WyJuZXRmbGl4IiwicHJpbWUiLCJkaXNuZXkiLCJtYXgiLCJhcHBsZXR2IiwicGFyYW1vdW50IiwiY3J1bmNoeXJvbGwiLCJodWx1IiwiYW1jcCIsImdsb2JvcGxheSJdLCJzdHVkaW9zIjpbIm1hcnZlbCIsInBpeGFyIiwid2FsdGRpc25leSIsImRpc25leWFuaW0iLCJsdWNhc2ZpbG0iLCJ3YXJuZXIiLCJ1bml2ZXJzYWwiLCJkcmVhbXdvcmtzIiwicGFyYW1vdW50Iiwic29ueSJdLCJiYXNlIjpbInRlbmRlbmNpYXMiLCJwb3B1bGFyZXMiLCJ0b3AiLCJlbl9lbWlzaW9uIiwiYW5pbWUiLCJnZW5lcm9zX3NlcmllcyJdLCJzdHJlYW1zIjpbImtuYWJlbiIsInRvcmxvY2siLCJibGFja2hvbGViYXkiLCJueWFhIiwieXRzIiwiZXp0diIsInJhcmJnIiwidG9ycmVudGluZGV4ZXIiLCJ0b3JyZW50aW9lcyJdfQ/manifest.json",
                            entry.type,
                            entry.id,
                            workerCacheKey
                        )

                        // If the skip=20 page comes back empty, retry with skip=21.
                        if (items.isEmpty() && requestedSkip == 20 && !StremioApiClient.isWorkerInCooldown()) {
                            items = StremioApiClient.getCatalog(
                                "https://catalog.example/eyJsYW5nIjoicHQtQlIiLCJyZWdpb24iOiJCUiIsInBsYXRmb3JtcyI6WyJuZXRmbGl4IiwicHJpbWUiLCJkaXNuZXkiLCJtYXgiLCJhcHBsZXR2IiwicGFyYW1vdW50IiwiY3J1bmNoeXJvbGwiLCJodWx1IiwiYW1jcCIsImdsb2JvcGxheSJdLCJzdHVkaW9zIjpbIm1hcnZlbCIsInBpeGFyIiwid2FsdGRpc25leSIsImRpc25leWFuaW0iLCJsdWNhc2ZpbG0iLCJ3YXJuZXIiLCJ1bml2ZXJzYWwiLCJkcmVhbXdvcmtzIiwicGFyYW1vdW50Iiwic29ueSJdLCJiYXNlIjpbInRlbmRlbmNpYXMiLCJwb3B1bGFyZXMiLCJ0b3AiLCJlbl9lbWlzaW9uIiwiYW5pbWUiLCJnZW5lcm9zX3NlcmllcyJdLCJzdHJlYW1zIjpbImtuYWJlbiIsInRvcmxvY2siLCJibGFja2hvbGViYXkiLCJueWFhIiwieXRzIiwiZXp0diIsInJhcmJnIiwidG9ycmVudGluZGV4ZXIiLCJ0b3JyZW50aW9lcyJdfQ/manifest.json",
                                entry.type,
                                entry.id,
                                "skip=21"
                            )
                        }
                    } else {
                        items = emptyList()
                    }
                }
            }
            // TMDB fallback runs outside the network semaphore.
            if (items.isEmpty()) {
                // Reached when the worker was skipped for cooldown or returned nothing.
                items = StreamingCatalogRepository.fetchTmdbFallbackMetas(entry, requestedSkip)
            }
        } catch (e: Exception) {
            // Exceptions from both the worker fetch and the first TMDB attempt land here, so TMDB
            // may be called a second time.
            Log.w("StreamingCatalogRepo", "Failed loading catalog ${entry.id} skip=$requestedSkip: ${e.message}")
            // Fall back to TMDB; an error there yields an empty list
            items = try {
                StreamingCatalogRepository.fetchTmdbFallbackMetas(entry, requestedSkip)
            } catch (_: Exception) {
                emptyList()
            }
        }
        // Empty results are not cached, so the next call for this key fetches again instead of
        // hitting a cached empty page.
        if (items.isNotEmpty()) {
            StreamingCatalogRepository.catalogCache[key] =
                StreamingCatalogRepository.CachedMetas(System.currentTimeMillis(), items)
            StreamingCatalogRepository.writeDiskCatalog(key, items)
        }
        // Completing here hands the same list to every joiner waiting in await.
        deferred.complete(items)
        return items
    } finally {
        synchronized(StreamingCatalogRepository.inflightLock) {
            // The identity check removes only this call's deferred, leaving alone any newer one
            // registered under the same key.
            if (StreamingCatalogRepository.inflightCatalogRequests[key] === deferred) {
                StreamingCatalogRepository.inflightCatalogRequests.remove(key)
            }
        }
    }
}
