/*
 * Mirrors a channel row's focus into shared state: it records the focus flag and the last focused
 * channel id, and it grows the page limit when focus nears the end of the loaded rows.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.model.LiveChannel

private class ChannelFocusHandler(
    private val channel: LiveChannel,
    private val index: Int,
    private val pagedOverlayChannels: List<LiveChannel>,
    private val overlayCategoryChannels: List<LiveChannel>,
    private val isChannelFocused: MutableState<Boolean>,
    private val lastFocusedChannelId: MutableState<String?>,
    private val overlayChannelPageLimit: MutableIntState
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        isChannelFocused.value = p1
        if (p1) {
            lastFocusedChannelId.value = channel.id
            // Example: with 60 paged rows and 200 in the category, focusing index 42 or later (60
            // - 18) raises the limit from 60 to 110, capped at 200.
            if (index >= pagedOverlayChannels.size - 18 && overlayChannelPageLimit.intValue < overlayCategoryChannels.size) {
                overlayChannelPageLimit.intValue = (overlayChannelPageLimit.intValue + 50).coerceAtMost(
                    overlayCategoryChannels.size
                )
            }
        }
    }
}
