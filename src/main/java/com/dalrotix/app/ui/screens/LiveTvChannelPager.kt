/*
 * Extends how many channels of the overlay's current category are shown, adding 50 at a time as
 * the channel list nears its last loaded row; it does nothing unless full screen and the dual
 * panel are open.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import com.dalrotix.app.data.model.LiveChannel
import kotlinx.coroutines.flow.collectLatest

internal suspend fun liveTvChannelPager(
    isFullScreen: MutableState<Boolean>,
    isDualPanelOpen: MutableState<Boolean>,
    channelsListState: LazyListState,
    overlayCategoryChannels: List<LiveChannel>,
    overlayChannelPageLimit: MutableIntState
) {
    if (!isFullScreen.value || !isDualPanelOpen.value) return
    snapshotFlow {
        channelsListState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
    }.collectLatest { lastIndex ->
        if (overlayCategoryChannels.isNotEmpty()) {
            val limit = overlayChannelPageLimit.intValue
            // Grow the page once the last visible item comes within 12 of the current limit
            if (limit < overlayCategoryChannels.size && lastIndex >= (limit - 12).coerceAtLeast(0)) {
                // With a limit of 50 and 70 channels, a last visible index of 38 raises the limit
                // to 70, after which the size check stops further growth.
                overlayChannelPageLimit.intValue =
                    (limit + 50).coerceAtMost(overlayCategoryChannels.size)
            }
        }
    }
}
