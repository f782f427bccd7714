/*
 * Returns the live channels that are sport events: it takes the full list from
 * fetchAllLiveTvAndSports and keeps those flagged in metadataCache or whose lowercased category is
 * a sports genre. Any exception gives an empty list.
 */
package com.dalrotix.app.data.api

import com.dalrotix.app.data.model.LiveChannel

internal class FetchSports {
        suspend operator fun invoke(): List<LiveChannel> {
            val all = try {
                ReiDosCanaisApiService.fetchAllLiveTvAndSports()
            } catch (_: Exception) { return emptyList() }
            return try {
                all.filter { channel ->
                    val meta = ReiDosCanaisApiService.metadataCache[channel.id]
                    // A channel with no cache entry can still pass on its category alone.
                    meta?.isSportEvent == true ||
                        channel.category.lowercase() in ReiDosCanaisApiService.SPORTS_GENRES
                }
            } catch (_: Exception) { emptyList() }
        }
    }
