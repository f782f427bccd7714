/*
 * Gathers streams for one title from every catalogued provider, either as a flow of progress
 * snapshots or as one merged list. The flow loads the catalogue and records one zero-count entry
 * per provider, plus a direct-link entry when a fallback URL is given. It then fetches all
 * providers in parallel, each under a timeout. Each result and each finished provider updates the
 * shared lists and counters under one mutex and emits a fresh snapshot built from copies. The
 * one-shot path lists native providers first, then queries catalogued providers one after another,
 * keeping the first item per deduplication key.
 */
package com.dalrotix.app.data.repository

import android.content.Context
import android.util.Log
import com.dalrotix.app.data.model.MediaStreamItem
import com.dalrotix.app.data.model.StreamProviderDescriptor
import com.dalrotix.app.data.ranking.SourceRankerAdapter
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import kotlin.text.Charsets

/*
 * The first commit's bodies of StreamAggregationRepository.observeAggregatedStreams and
 * aggregateAllStreams, moved here unchanged. They run on another version's provider catalogue
 * (StreamApiRepository, StreamProviderManagerRepository, GlobalLinkDeduplicator,
 * StreamProviderInstanceRecord and MediaStreamItem fields) that is not in the tree, so this file
 * stays outside the build; the repository runs the split-out bodies (ObserveAggregatedStreamsProducer,
 * AggregateAllStreams) instead.
 */
private object StreamAggregationProviderCatalog {
    private const val TAG = "StreamAggregationRepo"

    /**
     * The producer runs on Dispatchers.IO through flowOn. It sends a snapshot after the catalogue
     * load, after the direct link, after each provider's items land, after each provider ends, and
     * once more at the end, so a collector sees completedProviders climb toward totalProviders.
     */
    fun observeAggregatedStreams(
        context: Context,
        imdbId: String?,
        tmdbId: Int? = null,
        title: String,
        originalTitle: String? = null,
        year: String? = null,
        isSeries: Boolean = false,
        seasonNum: Int? = null,
        episodeNum: Int? = null,
        directFallbackUrl: String? = null
    ): Flow<StreamAggregationSnapshot> = channelFlow {
        val activeContext = context
        val activeImdbId = imdbId
        val activeTmdbId = tmdbId
        val activeTitle = title
        val activeIsSeries = isSeries
        val activeSeasonNum = seasonNum
        val activeEpisodeNum = episodeNum
        val activeDirectFallbackUrl = directFallbackUrl

        // This call runs before the catalogue load and before any fetch.
        StreamApiRepository.applyGlobalSettings(activeContext)

        // This one mutex guards providerRecords, rawStreamItems and both counters, which all the
        // parallel provider coroutines write.
        val mutex = Mutex()
        val providerRecords = mutableListOf<StreamProviderInstanceRecord>()
        val rawStreamItems = mutableListOf<MediaStreamItem>()
        var completedProviders = 0
        var totalProviders = 0

        suspend fun emitSnapshot() {
            // Copies are taken under the lock and the snapshot is sent after the lock is released.
            // A collector that is slow to take a value therefore suspends only this sender and
            // never blocks providers waiting on the mutex.
            val snapshot = mutex.withLock {
                GlobalLinkDeduplicator.buildSnapshot(
                    streamList = rawStreamItems.toList(),
                    totalProviders = totalProviders,
                    completedProviders = completedProviders,
                    providerRecords = providerRecords.toList()
                )
            }
            send(snapshot)
        }

        launch {
            try {
                val discovery = StreamProviderManagerRepository.loadProvidersCatalog(activeContext)
                // Online and offline entries with the same rawUrl collapse to the first one.
                // Distinct URLs that share an id stay as separate entries.
                val allDiscoveredProviders = (discovery.onlineProviders + discovery.offlineProviders)
                    .distinctBy { it.rawUrl }

                mutex.withLock {
                    // Example: 5 distinct providers and a non-blank fallback URL give
                    // totalProviders = 6, while a null or blank fallback gives 5.
                    totalProviders = allDiscoveredProviders.size + if (activeDirectFallbackUrl.isNullOrBlank()) 0 else 1
                    providerRecords += allDiscoveredProviders.map { descriptor ->
                        StreamProviderInstanceRecord(
                            providerId = descriptor.id,
                            providerName = descriptor.name,
                            providerRawUrl = descriptor.rawUrl,
                            providerType = descriptor.originType,
                            streamsFound = 0,
                            isOnline = descriptor.isOnline,
                            statusCode = descriptor.statusCode
                        )
                    }

                    if (!activeDirectFallbackUrl.isNullOrBlank()) {
                        providerRecords += StreamProviderInstanceRecord(
                            providerId = "direct_flow",
                            providerName = "Stream Direta",
                            providerRawUrl = activeDirectFallbackUrl,
                            providerType = "direct",
                            streamsFound = 0,
                            isOnline = true,
                            statusCode = 200
                        )
                    }
                }
                // The first snapshot has every record at zero streams and completedProviders at 0,
                // so sources can be listed before any of them answers.
                emitSnapshot()

                if (!activeDirectFallbackUrl.isNullOrBlank()) {
                    // The id comes from the URL's hashCode, so the same fallback URL always yields
                    // the same id.
                    val directStream = MediaStreamItem(
                        id = "direct_flow_${activeDirectFallbackUrl.hashCode()}",
                        providerId = "direct_flow",
                        providerName = "Stream Direta",
                        providerType = "direct",
                        title = activeTitle,
                        streamName = "Link Direto do Sistema",
                        videoQuality = MediaStreamItem.detectQuality("", activeDirectFallbackUrl),
                        audioStatus = MediaStreamItem.detectAudio(activeDirectFallbackUrl),
                        directPlayableUrl = activeDirectFallbackUrl,
                        isTorrent = false,
                        sizeLabel = "Direta",
                        tags = listOf("Fallback")
                    )

                    mutex.withLock {
                        rawStreamItems += directStream
                        // A record is changed by putting a copy into its list slot. Only the first
                        // record with this id is replaced.
                        val record = providerRecords.firstOrNull { it.providerId == "direct_flow" }
                        if (record != null) {
                            val index = providerRecords.indexOf(record)
                            providerRecords[index] = record.copy(streamsFound = 1)
                        }
                        // The direct link counts as one completed provider, matching the extra
                        // slot added to totalProviders.
                        completedProviders += 1
                    }
                    emitSnapshot()
                }

                val providerJobs = allDiscoveredProviders.map { descriptor ->
                    async(Dispatchers.IO) {
                        try {
                            // On timeout, withTimeoutOrNull yields null and the provider's items
                            // are dropped, but the finally below still counts the provider as
                            // completed.
                            withTimeoutOrNull(PROVIDER_TIMEOUT_MS) {
                                // Only the origin type "torrent_provider" uses the torrent fetch;
                                // every other origin type goes through
                                // fetchStreamsFromStremioAddon.
                                val providerItems = if (descriptor.originType == "torrent_provider") {
                                    StreamApiRepository.fetchStreamsFromTorrentProvider(
                                        descriptor,
                                        activeImdbId,
                                        activeTmdbId,
                                        activeIsSeries,
                                        activeSeasonNum,
                                        activeEpisodeNum
                                    )
                                } else {
                                    fetchStreamsFromStremioAddon(
                                        descriptor,
                                        activeImdbId,
                                        activeTmdbId,
                                        activeTitle,
                                        activeIsSeries,
                                        activeSeasonNum,
                                        activeEpisodeNum
                                    )
                                }

                                mutex.withLock {
                                    // Items are appended exactly as returned, with no
                                    // deduplication at this point.
                                    rawStreamItems += providerItems
                                    val existingRecord = providerRecords.firstOrNull { it.providerId == descriptor.id }
                                    if (existingRecord != null) {
                                        val index = providerRecords.indexOf(existingRecord)
                                        providerRecords[index] = existingRecord.copy(streamsFound = providerItems.size)
                                    }
                                    Unit
                                }
                                emitSnapshot()
                            } ?: Unit
                        } finally {
                            // This runs whether the fetch returned, timed out or threw, so
                            // completedProviders reaches totalProviders only after every job has
                            // ended.
                            mutex.withLock {
                                completedProviders += 1
                                Unit
                            }
                            emitSnapshot()
                        }
                    }
                }

                // The launch block waits here until all provider jobs are done, so the final
                // snapshot below follows the last provider.
                providerJobs.awaitAll()
            } finally {
                // The final snapshot is attempted even when the catalogue load or a job throws.
                emitSnapshot()
            }
        }.join()
    }.flowOn(Dispatchers.IO)

    /**
     * This suspends until every catalogued provider has answered, failed or timed out, one at a
     * time. With n providers the wait can approach n times 24 seconds.
     */
    suspend fun aggregateAllStreams(
        context: Context,
        imdbId: String?,
        tmdbId: Int? = null,
        title: String,
        originalTitle: String? = null,
        year: String? = null,
        isSeries: Boolean = false,
        seasonNum: Int? = null,
        episodeNum: Int? = null
    ): List<MediaStreamItem> = withContext(Dispatchers.IO) {
        val aggregatedStreams = mutableListOf<MediaStreamItem>()
        // These are the deduplication keys already taken. An item whose key is present is skipped,
        // so the first source to produce a key wins.
        val checkedUrls = mutableSetOf<String>()

        // Registra os providers nativos
        val nativeProviders = ExtractProviderRepository.getProvidersList()
        // Native entries are added before any catalogue item, so they win any key clash with
        // catalogue items.
        for (provider in nativeProviders) {
            try {
                val item = MediaStreamItem(
                    id = "nativo_${provider.key}_${imdbId.orEmpty()}",
                    providerId = "nativo_${provider.key}",
                    providerName = "Nativo: ${provider.displayName}",
                    providerType = "stream_direta_unificada",
                    title = "$title (Rede Nativa)",
                    sizeLabel = "Stream Local",
                    streamName = "MediaStream6 Server - ${provider.displayName}"
                )
                if (item.deduplicationKey !in checkedUrls) {
                    checkedUrls += item.deduplicationKey
                    aggregatedStreams += item
                }
            } catch (e: Exception) {
                // Provider nativo inválido é ignorado
            }
        }

        // A failed catalogue load becomes null and then an empty provider list, so the result
        // holds only native entries.
        val catalog = try {
            StreamProviderManagerRepository.loadProvidersCatalog(context)
        } catch (e: Exception) {
            null
        }

        val distinctProviders = catalog?.let { catalogState ->
            (catalogState.onlineProviders + catalogState.offlineProviders).distinctBy { it.rawUrl }
        } ?: emptyList()

        for (descriptor in distinctProviders) {
            val providerItems = try {
                // withTimeout throws on expiry, and that exception is caught below like any other
                // failure, so a slow provider ends up as null.
                withTimeout(24_000L) {
                    if (descriptor.originType == "torrent_provider") {
                        StreamApiRepository.fetchStreamsFromTorrentProvider(descriptor, imdbId, tmdbId, isSeries, seasonNum, episodeNum)
                    } else {
                        fetchStreamsFromStremioAddon(descriptor, imdbId, tmdbId, title, isSeries, seasonNum, episodeNum)
                    }
                }
            } catch (e: Exception) {
                null
            }

            // A null or empty result adds nothing.
            if (providerItems.isNullOrEmpty()) continue

            for (item in providerItems) {
                val key = item.deduplicationKey
                // Example: if providers A and B both return an item with key K, A's item is kept
                // and B's is dropped.
                if (key !in checkedUrls) {
                    checkedUrls += key
                    aggregatedStreams += item
                }
            }
        }

        aggregatedStreams
    }
}
