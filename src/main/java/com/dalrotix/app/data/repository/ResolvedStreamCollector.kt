/*
 * Resolves each raw candidate concurrently through resolveCandidate, passing its list position as
 * index, then awaits all and flattens the per-candidate lists in candidate order.
 */
package com.dalrotix.app.data.repository

import com.dalrotix.app.data.model.MediaStreamItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun CoroutineScope.resolveAllCandidates(
    rawCandidates: List<SaimoVodProvider.RawCandidate>,
    title: String?,
    isSeries: Boolean,
    sNum: Int,
    eNum: Int,
    disabledHosts: Set<String>
): List<MediaStreamItem> = rawCandidates.mapIndexed { index, c ->
    async {
        resolveCandidate(
            c = c, index = index, title = title,
            isSeries = isSeries, sNum = sNum, eNum = eNum,
            disabledHosts = disabledHosts
        )
    }
}.awaitAll().flatten()
