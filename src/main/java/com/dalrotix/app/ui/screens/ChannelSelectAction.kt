/*
 * Click action for a channel row: it marks the selection as explicit, then switches playback to
 * this channel, or closes the dual panel if this channel is already active.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.model.LiveChannel

private class ChannelSelectAction(
    private val channel: LiveChannel,
    private val userHasExplicitlySelectedChannel: MutableState<Boolean>,
    private val activeChannel: MutableState<LiveChannel?>,
    private val selectedEmbedIndex: MutableIntState,
    private val isPaused: MutableState<Boolean>,
    private val isDualPanelOpen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        userHasExplicitlySelectedChannel.value = true
        // Channels are compared by id, so a different instance with the same id counts as already
        // playing.
        if (activeChannel.value?.id != channel.id) {
            selectedEmbedIndex.intValue = 0
            activeChannel.value = channel
            isPaused.value = false // auto-resume playback so no need to tap play
        } else {
            // Selecting the channel that is already playing closes the panel
            isDualPanelOpen.value = false
        }
    }
}
