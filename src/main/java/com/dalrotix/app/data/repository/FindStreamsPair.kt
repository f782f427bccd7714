/*
 * Loads disabled hosts and bases from SaimoVodProvider concurrently and returns them together as
 * one pair.
 */
package com.dalrotix.app.data.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.findStreamsPair(): Pair<Set<String>, List<String>> {
                // Both tasks start before either await, so they overlap.
                val a = async { SaimoVodProvider.getDisabledHosts() }
                val b = async { SaimoVodProvider.getBases() }
                return a.await() to b.await()
            }
