/*
 * Finds live channels whose name contains the query across every usable addon's catalogs. It takes
 * the addon list from the configured addons, or from the globally synced addons when that list is
 * empty, and builds seven catalog URLs per addon. It fetches and parses all catalogs concurrently
 * on the IO dispatcher. A shared concurrent map lets only the first catalog that returns a given
 * id keep it. The batches are then merged in catalog order, and any failure yields an empty list.
 */
package com.dalrotix.app.data.api

import android.content.Context
import android.util.Log
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.repository.GlobalAddonSyncManager
import com.dalrotix.app.util.StreamResolver
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Searches live channels across the configured addons (falling back to the globally synced
 * addons), skipping excluded or disabled addons, and returns the channels de-duplicated by id.
 */
internal suspend fun ReiDosCanaisApiService.searchGlobalChannels(query: String, context: Context?): List<LiveChannel> {
    val q = query.trim()
    // Queries shorter than two characters after trimming skip all network work, so " a " returns
    // nothing.
    if (q.length < 2) return emptyList()
    return try {
        // Spaces become %20 instead of +, so "tv globo" is sent as "tv%20globo".
        val encodedQuery = URLEncoder.encode(q, "UTF-8").replace("+", "%20")
        val appContext = context?.applicationContext ?: appContextRef
        val sourceAddons: List<Pair<String, String>> = if (appContext != null) {
            // If reading the configured addons throws, the list counts as empty, which triggers
            // the global fallback.
            runCatching {
                StreamResolver.getConfiguredAddons(appContext)
            }.getOrDefault(emptyList())
        } else emptyList()
        // The fallback applies before filtering, so configured addons that are all excluded or
        // disabled leave no addons rather than falling back.
        val addons: List<Pair<String, String>> = sourceAddons.ifEmpty {
            GlobalAddonSyncManager.globalAddonsFlow.value.map { it.name to it.url }
        }.filter { (_, url) ->
            !isLiveTvExcludedAddon(url) &&
                (appContext == null || !GlobalAddonSyncManager.isAddonDisabled(appContext, url))
        }
        // Catalog URL paired with whether it accepts the search parameter.
        val catalogs: List<Pair<String, Boolean>> = coroutineScope {
            addons.flatMap { (_, url) ->
                val base = url.trimEnd('/')
                // Only the movie and series catalogs receive the search parameter; the TV catalogs
                // are downloaded whole and filtered locally.
                listOf<Pair<String, Boolean>>(
                    "$base/catalog/tv/dead-tv.json" to false,
                    "$base/catalog/tv/generic.json" to false,
                    "$base/catalog/tv/live.json" to false,
                    "$base/catalog/tv/sports-channels.json" to false,
                    "$base/catalog/tv/brazil-tv.json" to false,
                    "$base/catalog/movie/top.json" to true,
                    "$base/catalog/series/top.json" to true,
                )
            }
        }
        // Shared by all fetch tasks: putIfAbsent admits an id only the first time any task sees
        // it, so duplicates across catalogs are dropped.
        val seenIds = ConcurrentHashMap<String, LiveChannel>()
        val searchLists: List<List<LiveChannel>> = coroutineScope {
            // Decoding the encoded query gives back the trimmed query for local name matching.
            val needle = URLDecoder.decode(encodedQuery, "UTF-8")
            catalogs.map { (catalogUrl, usesSearch) ->
                async(Dispatchers.IO) {
                    runCatching {
                        val url = if (usesSearch) "$catalogUrl?search=$encodedQuery" else catalogUrl
                        // An HTTP failure is logged and treated as an empty catalog, with a
                        // 6-second timeout per request.
                        val json = (try { executeGet(url, timeoutMs = 6000) } catch (e: Throwable) {
                            Log.w("ReiEpgFetch", "[SearchGlobal] falha HTTP ao buscar $url: ${e.message}"); null
                        }) ?: return@runCatching emptyList<LiveChannel>()
                        val root = mapper.readTree(json)
                        val metas = root.path("metas")
                        // A response without a "metas" array contributes no channels.
                        if (!metas.isArray) return@runCatching emptyList<LiveChannel>()
                        val isRealTv = "/tv/" in catalogUrl
                        metas.mapNotNull { node ->
                            val id = node.path("id").asText()
                            val name = node.path("name").asText()
                            if (id.isBlank() || name.isBlank()) return@mapNotNull null
                            // The match is a case-insensitive substring test, so "globo" matches
                            // "TV Globo HD".
                            if (!name.contains(needle, ignoreCase = true)) return@mapNotNull null
                            val prefix = if (isRealTv) "reitvnl|" else ""
                            // TV catalog ids gain the prefix once: "abc" becomes "reitvnl|abc",
                            // while "reitvnl|abc" is left unchanged.
                            val resolvedId = if (isRealTv && !id.startsWith(prefix)) "$prefix$id" else id
                            LiveChannel(
                                id = resolvedId,
                                playlistId = "",
                                name = name,
                                streamUrl = "",
                                logoUrl = normalizeChannelLogoUrl(node.path("poster").asText().ifBlank { null })
                            )
                        }.filter { channel -> seenIds.putIfAbsent(channel.id, channel) == null }
                    }.getOrDefault(emptyList())
                }
            }.awaitAll()
        }
        // Keep the first channel seen for each id, in order.
        val channelsById = LinkedHashMap<String, LiveChannel>()
        // Batches arrive in catalog-list order, so the result follows that order, not fetch
        // completion order.
        for (batch in searchLists) {
            for (channel in batch) {
                if (!channelsById.containsKey(channel.id)) {
                    channelsById[channel.id] = channel
                }
            }
        }
        channelsById.values.toList()
    } catch (_: Exception) {
        emptyList()
    }
}
