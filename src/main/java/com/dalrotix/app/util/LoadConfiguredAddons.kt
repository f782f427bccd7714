/*
 * Builds an ordered list of (name, URL) add-on pairs from three sources in turn: synced global
 * add-ons, ADDON_JSON playlists in the database, then one active URL kept in shared preferences.
 * Each URL is canonicalized and dropped when blank, disabled or already seen, so the earliest
 * source to supply a canonical URL keeps its entry and name. Each source has its own try block, so
 * a failure in one is logged and the rest still contribute.
 */
package com.dalrotix.app.util

import android.content.Context
import android.util.Log
import com.dalrotix.app.data.local.AppDatabase
import com.dalrotix.app.data.model.PlaylistType
import com.dalrotix.app.data.repository.GlobalAddonSyncManager

private suspend fun loadConfiguredAddons(context: Context): List<Pair<String, String>> {
    val addons = mutableListOf<Pair<String, String>>()
    // Insertion-ordered; add returns false for a duplicate, which serves as the dedup test inside
    // each condition.
    val seenNormalizedUrls = linkedSetOf<String>()
    // Fetched once and outside any try block, so an exception here reaches the caller and no list
    // is returned.
    val disabledAddonUrls = GlobalAddonSyncManager.getDisabledAddonUrls(context)

    try {
        val syncedGlobalAddons = GlobalAddonSyncManager.getActiveGlobalAddons(context)
        syncedGlobalAddons.forEach { cloudAddon ->
            val rawUrl = cloudAddon.url.trim()
            val normalizedUrl = GlobalAddonSyncManager.canonicalizeUrl(rawUrl)
            // The add to seenNormalizedUrls runs last, so a blank or disabled URL is never marked
            // seen and cannot shadow a later entry.
            if (rawUrl.isNotBlank() && normalizedUrl.isNotBlank() &&
                normalizedUrl !in disabledAddonUrls &&
                !GlobalAddonSyncManager.isAddonDisabled(context, rawUrl) &&
                seenNormalizedUrls.add(normalizedUrl)
            ) {
                addons.add((cloudAddon.name.ifBlank { "Add-on Global" }) to rawUrl)
            }
        }
    } catch (e: Exception) {
        Log.w("StreamResolver", "Error loading global addons from GlobalAddonSyncManager: ${e.message}")
    }

    try {
        val db = AppDatabase.getDatabase(context)
        db.playlistDao().getAllPlaylists()
            .filter { it.type == PlaylistType.ADDON_JSON && !it.url.isNullOrBlank() }
            .forEach { playlist ->
                val url = playlist.url!!.trim()
                val normalizedUrl = GlobalAddonSyncManager.canonicalizeUrl(url)
                if (url.isNotBlank() && normalizedUrl.isNotBlank() &&
                    normalizedUrl !in disabledAddonUrls &&
                    !GlobalAddonSyncManager.isAddonDisabled(context, url) &&
                    seenNormalizedUrls.add(normalizedUrl)
                ) {
                    addons.add((playlist.name.ifBlank { "Add-on JSON" }) to url)
                }
            }
    } catch (e: Exception) {
        Log.w("StreamResolver", "Error reading ADDON_JSON playlists from DB: ${e.message}")
    }

    try {
        val prefs = context.getSharedPreferences("dalrotix_prefs", Context.MODE_PRIVATE)
        prefs.getString("dalrotix_active_addon_url", null)?.trim()?.takeIf { it.isNotBlank() }?.let { url ->
            val normalizedUrl = GlobalAddonSyncManager.canonicalizeUrl(url)
            if (normalizedUrl in disabledAddonUrls || GlobalAddonSyncManager.isAddonDisabled(context, url)) {
                // A stored active URL that is now disabled is removed from preferences, not merely
                // skipped.
                prefs.edit().remove("dalrotix_active_addon_url").apply()
            } else if (normalizedUrl.isNotBlank() && seenNormalizedUrls.add(normalizedUrl)) {
                addons.add("Add-on JSON" to url)
            }
        }
    } catch (e: Exception) {
        Log.w("StreamResolver", "Error reading SharedPreferences addon URL: ${e.message}")
    }

    return addons
}
