/*
 * Keeps the overlay channel list's page limit sized to the active channel's position while the
 * fullscreen dual panel is open. It then scrolls that channel into view. In any other state it
 * resets the limit to the base page of 50.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos

import com.dalrotix.app.data.model.LiveChannel

internal suspend fun liveTvOverlayChannelPageLimitEffect(
    overlayCategoryChannels: List<LiveChannel>,
    channelsListState: LazyListState,
    isFullScreen: MutableState<Boolean>,
    isDualPanelOpen: MutableState<Boolean>,
    activeChannel: MutableState<LiveChannel?>,
    overlayChannelPageLimit: MutableIntState
) {
    // Leaving the panel or having an empty category drops back to a single page.
    if (!isFullScreen.value || !isDualPanelOpen.value || overlayCategoryChannels.isEmpty()) {
        overlayChannelPageLimit.intValue = 50
        return
    }
    val activeIndex = overlayCategoryChannels.indexOfFirst { it.id == activeChannel.value?.id }.takeIf { it >= 0 } ?: 0
    val required = requiredPageLimitForIndex(activeIndex, overlayCategoryChannels.size, 50)
    // Unlike the focus effect, any mismatch is written, so the limit can shrink as well as grow.
    if (overlayChannelPageLimit.intValue != required) {
        overlayChannelPageLimit.intValue = required
        // Wait one frame so the resized page is laid out before scrolling
        withFrameNanos { }
    }
    // Row index 0 is used when the active channel is absent, matching the focus effect's choice.
    val isVisible = channelsListState.layoutInfo.visibleItemsInfo.any { it.index == activeIndex }
    if (!isVisible) {
        try {
            channelsListState.scrollToItem(activeIndex)
        } catch (e: Exception) {
        }
    }
}
