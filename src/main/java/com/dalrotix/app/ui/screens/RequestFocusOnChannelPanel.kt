/*
 * Moves focus into the channel list after growing the paged item limit and scrolling toward the
 * preferred row; awaited frames let that row register its focus requester before the lookup.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester

internal suspend fun requestFocusOnChannelPanel(
    neededChLimit: Int,
    channelItemFocusRequesters: HashMap<Int, FocusRequester>,
    preferredIdx: Int,
    channelsListState: LazyListState,
    channelPanelFocusRequester: FocusRequester,
    liveTvFocusManager: FocusManager,
    overlayChannelPageLimit: MutableIntState,
) {
    if (overlayChannelPageLimit.intValue < neededChLimit) {
        overlayChannelPageLimit.intValue = neededChLimit
        withFrameNanos { }
    }
    // Scrolls only when the preferred row has no requester registered, and scroll failures are
    // ignored.
    if (channelItemFocusRequesters[preferredIdx] == null) {
        try { channelsListState.scrollToItem(preferredIdx) } catch (_: Exception) {}
    }
    withFrameNanos { }
    // Falls back to the first visible row, then the lowest indexed row, then the panel itself.
    val requester = (channelItemFocusRequesters[preferredIdx]
        ?: channelItemFocusRequesters[channelsListState.firstVisibleItemIndex]
        ?: channelItemFocusRequesters.minByOrNull { it.key }?.value
        ?: channelPanelFocusRequester)
    try { requester.requestFocus() }
    catch (_: Exception) {
        try { liveTvFocusManager.moveFocus(FocusDirection.Right) } catch (_: Exception) {}
    }
}
