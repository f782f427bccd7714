/*
 * Fans out stream lookups to several sources and folds their results into one ranked list that
 * grows as each source answers. Each launched fetch posts a list to updateChannel, and collect
 * then drains exactly totalTasks lists. Each list is merged into accumulatedStreams under
 * accumulatorMutex and the whole set is re-sorted. After every merge a snapshot with the progress
 * count goes to producerScope, so consumers see partial results before all sources finish.
 */
package com.dalrotix.app.data.repository

import android.content.Context

import com.dalrotix.app.data.model.MediaStreamItem
import com.dalrotix.app.data.model.StreamProviderDescriptor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import kotlin.jvm.internal.Ref

private class AggregationCollector(
    private val dedupedAddons: List<StreamProviderDescriptor>,
    private val hasM3uTask: Boolean,
    private val totalTasks: Int,
    private val updateChannel: Channel<List<MediaStreamItem>>,
    private val imdbId: String?,
    private val tmdbId: Int?,
    private val title: String,
    private val isSeries: Boolean,
    private val seasonNum: Int?,
    private val episodeNum: Int?,
    private val originalTitle: String?,
    private val year: String,
    private val appContext: Context,
    private val m3uDescriptors: List<StreamProviderDescriptor>,
    private val accumulatorMutex: Mutex,
    private val producerScope: ProducerScope<StreamAggregationSnapshot>,
    private val allProviders: List<StreamProviderDescriptor>,
    private val completedTasks: Ref.IntRef,
    private val accumulatedStreams: LinkedHashMap<String, MediaStreamItem>
) {
        suspend fun collect(workScope: CoroutineScope) {
            // Each addon gets its own IO coroutine, so a slow addon does not hold back the others
            // or the merge loop.
            dedupedAddons.forEach { descriptor ->
                workScope.launch(Dispatchers.IO) {
                    fetchAddonWithTimeout(updateChannel, descriptor, imdbId, tmdbId, title, isSeries, seasonNum, episodeNum)
                }
            }

            workScope.launch(Dispatchers.IO) {
                fetchSaimoWithTimeout(updateChannel, tmdbId, title, originalTitle, year, isSeries, seasonNum, episodeNum)
            }

            if (hasM3uTask) {
                workScope.launch(Dispatchers.Default) {
                    // The M3U lookup is capped at 24 seconds, and a timeout yields null.
                    val streams = withTimeoutOrNull(24000L) {
                        fetchM3uStreams(
                            appContext, m3uDescriptors, imdbId, title, originalTitle, year, isSeries, seasonNum, episodeNum
                        )
                    }
                    // Sending an empty list on timeout still counts as one finished task, so the
                    // receive loop below gets the number of results it waits for.
                    updateChannel.send(streams ?: emptyList())
                }
            }

            // Receives exactly totalTasks lists; if fewer are sent, receive suspends and collect
            // never returns.
            repeat(totalTasks) {
                val taskResult = updateChannel.receive()
                val sortedResult = accumulatorMutex.withLock {
                    completedTasks.element++
                    val sourceList = taskResult
                    // Keep the item with the lowest origin priority value per deduplication key
                    sourceList.forEach { newItem ->
                        val key = newItem.deduplicationKey
                        val existing = accumulatedStreams[key]
                        // A lower priority value wins: with an existing value of 2, a new value of
                        // 1 replaces it, while equal values keep the item seen first.
                        if (existing == null || newItem.originType.priority < existing.originType.priority) {
                            accumulatedStreams[key] = newItem
                        }
                    }
                    // The whole accumulated set is re-sorted after each result, so every snapshot
                    // is fully ordered rather than appended.
                    StreamAggregationRepository.sortStreamsByQualityAndPriority(
                        appContext, accumulatedStreams.values.toList()
                    )
                }
                // The snapshot is sent after the lock is released. Its last field stays true until
                // the final result: with totalTasks 5, snapshots 1–4 carry true and the fifth
                // carries false.
                producerScope.send(
                    StreamAggregationSnapshot(
                        sortedResult,
                        allProviders,
                        completedTasks.element,
                        totalTasks,
                        completedTasks.element < totalTasks
                    )
                )
            }
    }
}
