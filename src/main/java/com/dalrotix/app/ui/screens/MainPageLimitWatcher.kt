/*
 * Watches the last visible row of the main channel list and raises the page limit by 50, capped at
 * the list size, once that row comes within 12 items of the limit. collectLatest drops stale
 * indices while an update is pending.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import com.dalrotix.app.data.model.LiveChannel
import kotlinx.coroutines.flow.collectLatest

suspend fun mainPageLimitWatcher(
    mainChannelsListState: LazyListState,
    filteredState: MutableState<List<LiveChannel>>,
    mainPageLimitState: MutableIntState
) {
            // An empty layout gives -1, which never passes the check, since the threshold is at
            // least 0.
            snapshotFlow { mainChannelsListState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1 }
                .collectLatest { i ->
                if (filteredState.value.isNotEmpty() && 
                    mainPageLimitState.intValue < filteredState.value.size &&
                    i >= (mainPageLimitState.intValue - 12).coerceAtLeast(0)) {
                    mainPageLimitState.intValue = (mainPageLimitState.intValue + 50).coerceAtMost(filteredState.value.size)
                }
            }
        }
