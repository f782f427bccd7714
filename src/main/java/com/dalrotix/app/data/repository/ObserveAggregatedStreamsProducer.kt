/*
 * Builds a growing list of streams for one title and sends a snapshot to the producer after each
 * provider search finishes. Providers are discovered and deduplicated first, and an optional
 * direct-list item seeds the merged map. An initial snapshot goes out, then each task from
 * streamCollectionTasks is awaited in list order. Each result is merged by deduplication key, and
 * the sorted merge is sent along with completed and total counts, so consumers can show progress
 * until isLoading turns false.
 */
package com.dalrotix.app.data.repository

import android.content.Context
import android.util.Log
import com.dalrotix.app.BuildConfig
import com.dalrotix.app.data.model.MediaStreamItem
import com.dalrotix.app.data.model.StreamOriginType
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.supervisorScope
import kotlin.coroutines.cancellation.CancellationException

/**
 * Streaming incremental: emite um snapshot inicial (com o item direto da lista,
 * se houver) e depois um snapshot acumulado a cada provider que conclui.
 */
internal suspend fun ProducerScope<StreamAggregationSnapshot>.observeAggregatedStreams(
    context: Context,
    directFallbackUrl: String?,
    title: String,
    imdbId: String?,
    tmdbId: Int?,
    isSeries: Boolean,
    seasonNum: Int?,
    episodeNum: Int?,
    originalTitle: String?,
    year: String?
) {
    val appContext = context.applicationContext
    val (m3uDescriptors, userProfiles) =
        StreamAggregationRepository.discoverAndDeduplicateProviders(appContext)
    // This combined list is sent unchanged as activeProviders in every snapshot, including the
    // first one.
    val allDescriptors = m3uDescriptors + SaimoVodProvider.DESCRIPTOR + userProfiles

    val lock = Mutex()
    // Keyed by deduplicationKey, so an item from a later provider with the same key replaces the
    // earlier one, including the direct item. Ordering comes from the sort on each send.
    val accumulated = linkedMapOf<String, MediaStreamItem>()
    var completedCount = 0

    if (!directFallbackUrl.isNullOrBlank()) {
        // The id comes from String.hashCode of the URL, so the same URL always gives the same id.
        val dHash = directFallbackUrl.hashCode().toString()
        val directItem = MediaStreamItem(
            id = "direct_$dHash",
            providerId = "user_m3u_direct",
            providerName = "Sua M3U",
            originType = StreamOriginType.M3U_XTREAM,
            title = title,
            description = "Stream Direto da Lista",
            quality = MediaStreamItem.detectQuality(title, "FHD"),
            audio = MediaStreamItem.detectAudio(title),
            streamUrl = directFallbackUrl,
            tags = listOf("IPTV Direto")
        )
        accumulated[directItem.deduplicationKey] = directItem
    }

    // M3U + Saimo + uma tarefa extra quando há perfis de usuário ou URL direta.
    val totalProviders = m3uDescriptors.size + 1 + if (userProfiles.isNotEmpty() || !directFallbackUrl.isNullOrBlank()) 1 else 0

    // Snapshot inicial: apenas o item direto da lista, se houver.
    send(
        StreamAggregationSnapshot(
            streams = StreamAggregationRepository.sortStreamsByQualityAndPriority(appContext, accumulated.values.toList()),
            activeProviders = allDescriptors,
            completedProviderCount = 0,
            totalProviderCount = totalProviders,
            isLoading = totalProviders > 0
        )
    )

    if (totalProviders == 0) return

    val channel = Channel<List<MediaStreamItem>>(Channel.UNLIMITED)
    // supervisorScope stops one failing task from cancelling its siblings. The failure only
    // surfaces at await below.
    supervisorScope {
        streamCollectionTasks(
            m3uDescriptors = m3uDescriptors,
            includeSaimoScan = userProfiles.isNotEmpty() || !directFallbackUrl.isNullOrBlank(),
            streamJobCount = totalProviders,
            channel = channel,
            imdbId = imdbId,
            tmdbId = tmdbId,
            title = title,
            isSeries = isSeries,
            seasonNum = seasonNum,
            episodeNum = episodeNum,
            originalTitle = originalTitle,
            year = year,
            context = appContext,
            userProfiles = userProfiles
        ).forEach { task ->
            val result = runCatching { task.await() }.getOrElse { error ->
                if (error is CancellationException) throw error
                if (BuildConfig.DEBUG) {
                    Log.w(StreamAggregationRepository.TAG, "Stream search failed in a provider.", error)
                }
                // A failed provider contributes no items but still advances the completed count.
                emptyList()
            }
            // Merging, counting and sending happen together under the lock, so each snapshot's
            // streams match the count it reports.
            lock.withLock {
                for (item in result) {
                    accumulated[item.deduplicationKey] = item
                }
                completedCount++
                send(
                    StreamAggregationSnapshot(
                        streams = StreamAggregationRepository.sortStreamsByQualityAndPriority(appContext, accumulated.values.toList()),
                        activeProviders = allDescriptors,
                        completedProviderCount = completedCount,
                        totalProviderCount = totalProviders,
                        isLoading = completedCount < totalProviders
                    )
                )
            }
        }
    }
}
