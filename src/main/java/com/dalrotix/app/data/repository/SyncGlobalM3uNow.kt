/*
 * Under the shared M3U mutex, this fetches the global lists from Supabase, then the backend API,
 * and falls back to the locally cached copy. It publishes the result to the in-memory field and
 * the flow, clears resolved streams when any id-to-URL pair changed, then injects the lists into
 * Room.
 */
package com.dalrotix.app.data.repository

import android.content.Context
import com.dalrotix.app.util.StreamResolver
import kotlinx.coroutines.sync.withLock

/** Pobiera zdalnie listy M3U (Supabase → backend API), zapisuje lokalnie, do Room i do przepływu list; bez danych zdalnych używa lokalnej kopii. */
suspend fun syncGlobalM3uNow(
    context: Context,
    forceRefresh: Boolean
): List<GlobalM3uList> = GlobalAddonSyncManager.m3uSyncMutex.withLock {
    val appCtx = context.applicationContext
    // The attempt time is stamped before fetching, so it is recorded even when both sources fail.
    GlobalAddonSyncManager.lastGlobalM3uSyncAttemptMs = System.currentTimeMillis()
    // Snapshot taken before the overwrite; with duplicate ids, toMap keeps the last URL.
    val previousUrls = GlobalAddonSyncManager.inMemoryGlobalM3u.map { it.id to it.url.trim() }.toMap()
    // The backend is only queried when Supabase returns null.
    val fresh = GlobalAddonSyncManager.fetchGlobalM3uFromSupabase() ?: GlobalAddonSyncManager.fetchGlobalM3uFromBackendApi()
    val lists = if (fresh != null) {
        GlobalAddonSyncManager.saveGlobalM3uToLocalCache(appCtx, fresh)
        GlobalAddonSyncManager.inMemoryGlobalM3u = fresh
        GlobalAddonSyncManager._globalM3uFlow.value = fresh
        fresh
    } else {
        val cached = GlobalAddonSyncManager.loadCachedGlobalM3uLists(appCtx)
        GlobalAddonSyncManager.inMemoryGlobalM3u = cached
        GlobalAddonSyncManager._globalM3uFlow.value = cached
        cached
    }
    val currentUrls = lists.map { it.id to it.url.trim() }.toMap()
    // Zmiana adresów list unieważnia wcześniej rozwiązane strumienie
    if (previousUrls != currentUrls) {
        StreamResolver.clearResolvedCache()
    }
    // forceRefresh is only used here, not for the fetch.
    GlobalAddonSyncManager.injectGlobalM3uListsIntoRoom(appCtx, lists, forceRefresh)
    lists
}
