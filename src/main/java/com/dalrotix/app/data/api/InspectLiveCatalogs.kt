/*
 * Reads an add-on's manifest.json and turns the catalogs that look like live TV into
 * DiscoveredLiveCatalogInfo entries, caching the list per add-on. The raw URL is first split into
 * a clean base and a query suffix, and the cache is checked before any request. Exclusion checks
 * run at three levels: the URL, the manifest id and each catalog id. A catalog is kept only if no
 * required extra other than genre, search or skip is declared, and if its type, its id or name, or
 * the add-on's declared types mark it as live. A failed request, a missing catalogs array or a
 * parse error returns an empty list without caching it, so a later call tries again.
 */
package com.dalrotix.app.data.api

import org.json.JSONObject
import java.util.Locale

suspend fun ReiDosCanaisApiService.inspectLiveCatalogs(addonBaseUrl: String, addonName: String): List<ReiDosCanaisApiService.DiscoveredLiveCatalogInfo> {
        // Checking the raw URL first skips parsing and network work for add-ons that are already
        // known to be excluded.
        if (ReiDosCanaisApiService.isLiveTvExcludedAddon(addonBaseUrl)) return emptyList()

        val manifest = ReiDosCanaisApiService.parseAddonManifestEndpoint(addonBaseUrl)
        val cleanBase = manifest.cleanBase
        val querySuffix = manifest.querySuffix
        // The check is repeated on the cleaned base because it can differ from the raw URL.
        if (cleanBase.isBlank() || ReiDosCanaisApiService.isLiveTvExcludedAddon(cleanBase)) return emptyList()

        val cacheKey = "${cleanBase.lowercase(Locale.ROOT)}${querySuffix}"
        // A hit returns the stored list, including an empty list stored for an add-on excluded by
        // its manifest id.
        ReiDosCanaisApiService.liveCatalogsCache[cacheKey]?.let { return it }

        val manifestUrl = ReiDosCanaisApiService.buildAddonEndpointUrl(cleanBase, "/manifest.json", querySuffix)
        // A null response returns an empty list without caching, so the next call fetches again.
        val json = ReiDosCanaisApiService.executeGet(manifestUrl) ?: return emptyList()

        return try {
            val root = JSONObject(json)
            val addonId = root.optString("id", "").trim()
            // The add-on id is known only after the manifest is read, and the empty result is
            // cached so the manifest is not fetched again.
            if (ReiDosCanaisApiService.isLiveTvExcludedAddon(cleanBase, addonId)) {
                ReiDosCanaisApiService.liveCatalogsCache[cacheKey] = emptyList()
                return emptyList()
            }
            // The label falls back from the manifest name to the caller's addonName, then to
            // "Add-on TV".
            val addonLabel = root.optString("name", "").trim().ifBlank { addonName.ifBlank { "Add-on TV" } }
            val resourceTypes = mutableSetOf<String>()
            root.optJSONArray("types")?.let { arr ->
                for (i in 0 until arr.length()) {
                    val t = arr.optString(i, "").trim().lowercase(Locale.ROOT)
                    if (t.isNotBlank()) resourceTypes.add(t)
                }
            }
            // True when the add-on declares only live types
            val addonDeclaresLiveTypes = resourceTypes.isNotEmpty() && resourceTypes.all { it in ReiDosCanaisApiService.LIVE_CATALOG_TYPES }
            // A manifest without a catalogs array returns an empty list that is not cached.
            val catalogsArray = root.optJSONArray("catalogs") ?: return emptyList()
            val results = ArrayList<ReiDosCanaisApiService.DiscoveredLiveCatalogInfo>()
            for (i in 0 until catalogsArray.length()) {
                val catalog = catalogsArray.optJSONObject(i) ?: continue
                val type = catalog.optString("type", "").trim().lowercase(Locale.ROOT)
                val catalogId = catalog.optString("id", "").trim()
                if (ReiDosCanaisApiService.isLiveTvExcludedAddon(cleanBase, addonId, catalogId)) continue
                // The catalog name defaults to its id when the name is absent.
                val catalogName = catalog.optString("name", catalogId).trim()
                if (catalogId.isBlank()) continue
                if (catalogId.equals("country_filter", ignoreCase = true)) continue

                val extraArray = catalog.optJSONArray("extra")
                var hasRequiredFilter = false
                var hasRequiredGenre = false
                if (extraArray != null) {
                    for (j in 0 until extraArray.length()) {
                        val extraObj = extraArray.optJSONObject(j) ?: continue
                        val name = extraObj.optString("name", "").trim().lowercase(Locale.ROOT)
                        val isRequired = extraObj.optBoolean("isRequired", false)
                        if (isRequired && name == "genre") hasRequiredGenre = true
                        // Any other required extra is a filter this code cannot supply, so the
                        // catalog is skipped at the next check; a required genre is allowed and
                        // recorded as requiresGenre.
                        if (isRequired && name !in setOf("genre", "search", "skip")) hasRequiredFilter = true
                    }
                }
                if (hasRequiredFilter) continue

                val typeIsLive = type in ReiDosCanaisApiService.LIVE_CATALOG_TYPES
                // These id prefixes and name fragments mark a catalog as live whatever its type,
                // so a "movie" catalog named "Canais Abertos" is still kept.
                val hintsLive = catalogId.startsWith("tv_") ||
                    catalogId.startsWith("live_") ||
                    catalogId.startsWith("canais_") ||
                    catalogId.equals("live-and-upcoming", ignoreCase = true) ||
                    catalogName.contains("tv ao vivo", ignoreCase = true) ||
                    catalogName.contains("canais", ignoreCase = true) ||
                    catalogName.contains("ao vivo", ignoreCase = true) ||
                    catalogName.contains("eventos ao vivo", ignoreCase = true) ||
                    catalogName.contains("live and upcoming", ignoreCase = true)

                // If every type the add-on declares is live, its catalogs count as live unless
                // they are explicitly movie or series.
                val allowAddonLive =
                    addonDeclaresLiveTypes && type != "movie" && type != "series"
                if (!typeIsLive && !hintsLive && !allowAddonLive) continue

                // A catalog with a blank type is reported as "tv".
                val effectiveType = type.ifBlank { "tv" }
                val genreOptions = mutableListOf<String>()
                var hasSearch = false
                var hasSkip = false
                // The extras are walked a second time, only for catalogs that were kept, to
                // collect search, skip and the genre options.
                if (extraArray != null) {
                    for (j in 0 until extraArray.length()) {
                        val extraObj = extraArray.optJSONObject(j) ?: continue
                        val name = extraObj.optString("name").lowercase(Locale.ROOT)
                        if (name == "search") hasSearch = true
                        if (name == "skip") hasSkip = true
                        if (name == "genre") {
                            extraObj.optJSONArray("options")?.let { opts ->
                                for (k in 0 until opts.length()) {
                                    val opt = opts.optString(k, "").trim()
                                    if (opt.isNotBlank() && !opt.equals("Todos", ignoreCase = true)) genreOptions.add(opt)
                                }
                            }
                        }
                    }
                }
                // The display name is stored under the playlist id built from the label; every
                // kept catalog writes the same pair again.
                ReiDosCanaisApiService.addonDisplayNameMap[ReiDosCanaisApiService.buildAddonPlaylistId(addonLabel)] = addonLabel
                results.add(
                    ReiDosCanaisApiService.DiscoveredLiveCatalogInfo(
                        addonBaseUrl = cleanBase,
                        addonName = addonLabel,
                        catalogType = effectiveType,
                        catalogId = catalogId,
                        catalogName = catalogName,
                        genres = genreOptions,
                        supportsSearch = hasSearch,
                        supportsSkip = hasSkip,
                        requiresGenre = hasRequiredGenre,
                        querySuffix = querySuffix
                    )
                )
            }
            // An empty result from a parsed manifest is cached too, so an add-on with no live
            // catalogs is not fetched again.
            ReiDosCanaisApiService.liveCatalogsCache[cacheKey] = results
            results
        } catch (e: Exception) {
            // Any parse error yields an empty list without caching.
            emptyList()
        }
    }
