/*
 * Loads every live channel of one discovered addon catalog into a list deduplicated by id. It
 * first reads the plain catalog endpoint unless the catalog requires a genre. When that yields
 * nothing, it falls back to a single genre endpoint, and that genre path is reused for every later
 * page. First-page channels are parsed, registered with their addon endpoint and kept by
 * first-seen id. When the first page's size fits the paging rule, more pages are fetched in
 * parallel waves until one ends the listing, and any exception yields an empty list.
 */
package com.dalrotix.app.data.api

import com.dalrotix.app.data.model.LiveChannel
import java.util.Locale
import kotlinx.coroutines.async

internal suspend fun ReiDosCanaisApiService.fetchChannelsFromCatalog(
    catalog: ReiDosCanaisApiService.DiscoveredLiveCatalogInfo,
    overridePlaylistId: String? = null
): List<LiveChannel> {
    return try {
        val addonBaseUrl = catalog.addonBaseUrl
        val catalogType = catalog.catalogType
        val catalogId = catalog.catalogId
        val qs = catalog.querySuffix

        // The playlist id comes from the caller when given, else it is built from the addon name;
        // the display-name map is keyed by whichever id wins, overwriting any earlier entry for
        // that id.
        val effectivePlaylistId = overridePlaylistId
            ?: buildAddonPlaylistId(catalog.addonName)
        addonDisplayNameMap[effectivePlaylistId] = catalog.addonName

        var selectedGenrePathSuffix = ""
        
        val activeCatalogUrl = buildAddonEndpointUrl(
            baseUrl = addonBaseUrl,
            pathAfterBase = "/catalog/$catalogType/$catalogId.json",
            querySuffix = qs
        )

        // Stays null when the base endpoint is skipped, fails, returns unparsable JSON or has no
        // metas array, so the genre fallback below can take over.
        var initialMetas: org.json.JSONArray? = null
        
        // Tenta o endpoint base somente se o catálogo não exige género explicitamente (requires_genre = false)
        if (!catalog.requiresGenre) {
            val initialResponseBody = executeGet(activeCatalogUrl)
            val root = initialResponseBody?.let { runCatching { org.json.JSONObject(it) }.getOrNull() }
            initialMetas = root?.optJSONArray("metas")
        }

        if ((initialMetas == null || initialMetas.length() == 0) && catalog.genres.isNotEmpty()) {
            // Tenta encontrar o melhor género para usar como "padrão"
            // Prioriza nomes genéricos (case-insensitive) ou usa o primeiro da lista
            val preferredDefaults = listOf("todos", "canais", "tv aberta", "esportes")
            val bestGenre = catalog.genres.find { g -> 
                preferredDefaults.any { d -> g.lowercase(Locale.ROOT) == d } 
            } ?: catalog.genres.first()
            
            // URLEncoder turns spaces into plus signs, so they are rewritten to %20 for the path:
            // "tv aberta" becomes tv%20aberta.
            val encodedGenre = java.net.URLEncoder.encode(bestGenre, "UTF-8").replace("+", "%20")
            val genreCatalogUrl = buildAddonEndpointUrl(
                baseUrl = addonBaseUrl,
                pathAfterBase = "/catalog/$catalogType/$catalogId/genre=$encodedGenre.json",
                querySuffix = qs
            )

            val genreResponse = executeGet(genreCatalogUrl)
            val gRoot = genreResponse?.let { runCatching { org.json.JSONObject(it) }.getOrNull() }
            val gMetas = gRoot?.optJSONArray("metas")
            
            // The genre suffix is recorded only on success, so pagination keeps the base path when
            // the genre fetch also comes back empty.
            if (gMetas != null && gMetas.length() > 0) {
                initialMetas = gMetas
                selectedGenrePathSuffix = "/genre=$encodedGenre"
            }
        }

        // Neither endpoint produced metas, so there is nothing to parse or page.
        if (initialMetas == null || initialMetas.length() == 0) return emptyList()

        val firstPageTransformedRaw = parseStremioLiveMetasArray(
            metas = initialMetas,
            addonBaseUrl = addonBaseUrl,
            playlistId = effectivePlaylistId,
            catalogType = catalogType,
            addonName = catalog.addonName,
            qs = qs
        )
        
        // Capacity is doubled to leave room for later pages before resizing.
        val channels = ArrayList<LiveChannel>(firstPageTransformedRaw.size * 2)
        val seenIds = HashSet<String>(firstPageTransformedRaw.size * 2)
        
        // Every parsed channel is registered, duplicates included, and the last registration for
        // an id wins; only the first occurrence of an id goes into the list.
        firstPageTransformedRaw.forEach { chan ->
            channelToEndpointRegistry[chan.id] = ChannelEndpointInfo(
                addonBaseUrl = addonBaseUrl,
                catalogType = catalogType,
                querySuffix = qs
            )
            if (seenIds.add(chan.id)) {
                channels.add(chan)
            }
        }
        
        val initialFetchSize = initialMetas.length()
        // && binds tighter than ||, so exactly 24 metas, or 40 to 120, enable paging even when
        // supportsSkip is false; with supportsSkip, any size from 20 to 250 does.
        val isPaginated = catalog.supportsSkip && 
                         initialFetchSize >= 20 && 
                         initialFetchSize < 251 ||
                         (initialFetchSize == 24) ||
                         (initialFetchSize >= 40 && initialFetchSize < 121)

        if (isPaginated) {
            // Pagina em ondas de pedidos paralelos até uma página vir vazia, curta ou sem canais novos
            val lastPage = if (initialFetchSize >= 150) 6 else 10
            val maxConcurrentChunks = if (initialFetchSize >= 150) 1 else 2
            var currentPage = 1
            
            while (currentPage <= lastPage) {
                val nextSkipsToFetch = ArrayList<Int>(maxConcurrentChunks)
                for (i in 0 until maxConcurrentChunks) {
                    val page = currentPage + i
                    if (page <= lastPage) {
                        nextSkipsToFetch.add(page * initialFetchSize)
                    }
                }

                // coroutineScope waits for every request in the wave, and awaiting in list order
                // keeps the results in skip order for the checks below.
                val chunkResults = kotlinx.coroutines.coroutineScope {
                    nextSkipsToFetch.map { skip ->
                            async(kotlinx.coroutines.Dispatchers.IO) {
                                fetchChannelsFromCatalogWaveResults(
                                    activeGenrePath = selectedGenrePathSuffix,
                                    type = catalogType,
                                    id = catalogId,
                                    skip = skip,
                                    addonBase = addonBaseUrl,
                                    querySuffix = qs,
                                    playlistId = effectivePlaylistId,
                                    catalog = catalog
                                )
                            }
                        }.map { it.await() }
                }

                var shouldStopPagination = false

                // Results are consumed in skip order, so a stop on an earlier page discards later
                // pages of the same wave even if they already arrived.
                for ((returnedSize, freshChannels) in chunkResults) {
                    if (returnedSize == 0) {
                        shouldStopPagination = true
                        break
                    } else {
                        var addedToMainList = 0
                        freshChannels.forEach { chan ->
                            if (seenIds.add(chan.id)) {
                                channels.add(chan)
                                addedToMainList++
                            }
                        }

                        // A page shorter than the first page ends the listing; a page whose ids
                        // were all seen before also stops, so repeated content cannot run through
                        // every page.
                        if (returnedSize < initialFetchSize || addedToMainList == 0) {
                            shouldStopPagination = true
                            break
                        }
                    }
                }

                if (shouldStopPagination) break
                currentPage += maxConcurrentChunks
            }
        }

        channels
    } catch (_: Exception) {
        emptyList()
    }
}
