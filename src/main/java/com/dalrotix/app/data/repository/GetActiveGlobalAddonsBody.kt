/*
 * Returns the global addon list, preferring the in-memory copy shared through
 * GlobalAddonSyncManager and filling it from the on-disk cache when it is empty. syncNow is
 * awaited directly only when neither source has any addons. A stale in-memory list is still
 * returned at once, while a refresh is launched on syncScope.
 */
package com.dalrotix.app.data.repository

import android.content.Context
import kotlinx.coroutines.launch

class GetActiveGlobalAddonsBody(private val context: Context) {
    suspend operator fun invoke(): List<GlobalAddon> {
        val appContext = context.applicationContext
        val nowMs = System.currentTimeMillis()

        if (GlobalAddonSyncManager.inMemoryAddons.isEmpty()) {
            // Both the field and the flow are set, so flow collectors see the same list this call
            // returns.
            val cached = GlobalAddonSyncManager.loadCachedAddons(appContext)
            if (cached.isNotEmpty()) {
                GlobalAddonSyncManager.inMemoryAddons = cached
                GlobalAddonSyncManager._globalAddonsFlow.value = cached
            }
        }

        if (GlobalAddonSyncManager.inMemoryAddons.isNotEmpty()) {
            val age = nowMs - GlobalAddonSyncManager.lastInMemorySyncMs
            // Refresh in the background once the in-memory copy is two minutes old.
            if (age >= 120_000L) {
                GlobalAddonSyncManager.syncScope.launch { GetActiveGlobalAddonsSyncLambda(appContext)() }
            }
            return GlobalAddonSyncManager.inMemoryAddons
        }

        return GlobalAddonSyncManager.syncNow(appContext, forceRefresh = false)
    }
}
