/*
 * Runs syncNow with forceRefresh set, then passes the loaded addons to onSynced when one was
 * supplied.
 */
package com.dalrotix.app.data.repository

import android.content.Context

class InitializeOnBootSync(
    private val appContext: Context,
    private val onSynced: ((List<GlobalAddon>) -> Unit)?
) {
    suspend operator fun invoke() {
        val loaded = GlobalAddonSyncManager.syncNow(appContext, forceRefresh = true)
        onSynced?.invoke(loaded)
    }
}
