/*
 * Forces an immediate global addon sync with the application context and returns the synced
 * addons.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.repository.GlobalAddon
import com.dalrotix.app.data.repository.GlobalAddonSyncManager

suspend fun DalroTixViewModel.syncAllGlobalAddons(): List<GlobalAddon> {
    return GlobalAddonSyncManager.syncNow(getApplication(), forceRefresh = true)
}
