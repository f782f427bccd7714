package com.dalrotix.app.data.repository

import android.content.Context

/**
 * Background refresh of the global addons, started when the in-memory copy is stale.
 */
class GetActiveGlobalAddonsSyncLambda(private val appContext: Context) {
    suspend operator fun invoke() {
        try {
            // Runs detached in syncScope; any Throwable ends here instead of reaching that scope.
            GlobalAddonSyncManager.syncNow(appContext, forceRefresh = false)
        } catch (_: Throwable) {
            // Background refresh must not break the caller.
        }
    }
}
