/*
 * Builds the two provider lists used for stream aggregation. Global add-ons from the sync manager
 * are read first, then user add-on rows and M3U/Xtream rows from the playlist database. The two
 * add-on kinds share one set of seen canonical URLs and one set of seen normalized ids, so a
 * global entry wins over a user entry with the same URL or id. M3U/Xtream sources are deduplicated
 * separately by a lowercased locator.
 */
package com.dalrotix.app.data.repository

import android.content.Context
import com.dalrotix.app.data.local.AppDatabase
import com.dalrotix.app.data.model.PlaylistType
import com.dalrotix.app.data.model.StreamOriginType
import com.dalrotix.app.data.model.StreamProviderDescriptor

internal suspend fun discoverAndDeduplicateProviders(
    context: Context
): Pair<List<StreamProviderDescriptor>, List<StreamProviderDescriptor>> {
    val dedupedAddons = mutableListOf<StreamProviderDescriptor>()
    val m3uDescriptors = mutableListOf<StreamProviderDescriptor>()
    val seenUrls = HashSet<String>()
    val seenIds = HashSet<String>()
    val seenM3uLocators = HashSet<String>()
    // These entries are compared against canonical URLs, while isAddonDisabled below receives the
    // raw URL.
    val disabledUrls = GlobalAddonSyncManager.getDisabledAddonUrls(context)
    // Falls back to the cached add-on list when the active list cannot be loaded
    val globalAddons = runCatching {
        GlobalAddonSyncManager.getActiveGlobalAddons(context)
    }.getOrElse {
        GlobalAddonSyncManager.getCachedGlobalAddonsSync(context)
    }

    globalAddons.forEach { addon ->
        val canonicalUrl = StreamAggregationRepository.canonicalizeManifestUrl(addon.url)
        if (canonicalUrl.isBlank() || canonicalUrl in disabledUrls || GlobalAddonSyncManager.isAddonDisabled(context, addon.url)) return@forEach
        // Ids are normalized before comparison, so " Torrentio " and "torrentio" count as the same
        // add-on.
        val addonId = addon.id.trim().lowercase()
        // Because of short-circuiting, an already-seen URL leaves its id unrecorded, but a new URL
        // with a duplicate id is still added to seenUrls.
        if (!seenUrls.add(canonicalUrl) || !seenIds.add(addonId)) return@forEach
        dedupedAddons += StreamProviderDescriptor(
            id = "global_${addon.id}",
            name = addon.name.trim().ifBlank { "Add-on Global" },
            rawUrl = addon.url.trim(),
            canonicalKey = canonicalUrl,
            originType = StreamOriginType.GLOBAL_ADDON
        )
    }

    // If the database read fails, the playlist list is empty and only global add-ons are returned.
    val playlists = runCatching { AppDatabase.getDatabase(context).playlistDao().getAllPlaylists() }.getOrDefault(emptyList())
    playlists.forEach { playlist ->
        val rawSource = playlist.url.trim()
        if (rawSource.isBlank()) return@forEach
        when (playlist.type) {
            PlaylistType.ADDON_JSON -> {
                // The id is normalized the same way as for global add-ons, after removing the
                // "global_addon_" prefix.
                val addonId = playlist.id.removePrefix("global_addon_").trim().lowercase()
                val canonicalUrl = StreamAggregationRepository.canonicalizeManifestUrl(rawSource)
                if (canonicalUrl.isBlank() || canonicalUrl in disabledUrls || GlobalAddonSyncManager.isAddonDisabled(context, rawSource)) return@forEach
                // This check runs after the disabled check, so rows with this id prefix are never
                // added here.
                if (playlist.id.startsWith("global_addon_")) return@forEach
                // The id is checked before the URL here, the reverse of the global loop, so a
                // duplicate id leaves its URL unrecorded.
                if (!seenIds.add(addonId) || !seenUrls.add(canonicalUrl)) return@forEach
                dedupedAddons += StreamProviderDescriptor(
                    id = "user_addon_${playlist.id}",
                    name = playlist.name.trim().ifBlank { "Meu Add-on" },
                    rawUrl = rawSource,
                    canonicalKey = canonicalUrl,
                    originType = StreamOriginType.USER_ADDON
                )
            }
            PlaylistType.M3U, PlaylistType.XTREAM -> {
                val locator = rawSource.lowercase().trimEnd('/')
                if (!seenM3uLocators.add(locator)) return@forEach
                // The playlist's username and password are carried on the descriptor.
                m3uDescriptors += StreamProviderDescriptor(
                    id = "m3u_${playlist.id}",
                    name = playlist.name.trim().ifBlank { "Sua M3U" },
                    rawUrl = rawSource,
                    canonicalKey = locator,
                    originType = StreamOriginType.M3U_XTREAM,
                    username = playlist.username,
                    password = playlist.password
                )
            }
        }
    }

    return dedupedAddons to m3uDescriptors
}
