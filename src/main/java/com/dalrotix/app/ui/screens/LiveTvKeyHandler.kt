/*
 * Handles key events for one channel row on TV, and only key-down events are acted on. Confirm
 * keys repeat ChannelSelectAction's selection logic. Left hands focus to the category panel, right
 * is swallowed, down may extend the page limit, and up from the first row moves focus to the panel
 * above. Returning true consumes the event, while false lets the list or default focus search
 * handle it.
 */
package com.dalrotix.app.ui.screens

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import com.dalrotix.app.data.model.LiveChannel

private class LiveTvKeyHandler(
    private val requestFocusOnCategoryPanel: (Boolean) -> Unit,
    private val index: Int,
    private val hasDualPanelServers: Boolean,
    private val dualServerTargetReq: FocusRequester?,
    private val panel2PlayPauseFocusRequester: FocusRequester,
    private val pagedOverlayChannels: List<LiveChannel>,
    private val overlayCategoryChannels: List<LiveChannel>,
    private val channel: LiveChannel,
    private val overlayChannelPageLimit: MutableIntState,
    private val userHasExplicitlySelectedChannel: MutableState<Boolean>,
    private val activeChannel: MutableState<LiveChannel?>,
    private val selectedEmbedIndex: MutableIntState,
    private val isPaused: MutableState<Boolean>,
    private val isDualPanelOpen: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(p1: KeyEvent): Boolean {
        val keyCode = p1.nativeKeyEvent.keyCode
        // Key-up and other actions fall through to false, so they are never consumed.
        return when (p1.nativeKeyEvent.action) {
            AndroidKeyEvent.ACTION_DOWN -> when (keyCode) {
                AndroidKeyEvent.KEYCODE_DPAD_CENTER,
                AndroidKeyEvent.KEYCODE_NUMPAD_ENTER,
                AndroidKeyEvent.KEYCODE_ENTER -> {
                    userHasExplicitlySelectedChannel.value = true
                    if (activeChannel.value?.id != channel.id) {
                        selectedEmbedIndex.intValue = 0
                        activeChannel.value = channel
                        isPaused.value = false // auto-resume playback on channel change
                    } else {
                        // Selecting the channel that is already playing closes the panel
                        isDualPanelOpen.value = false
                    }
                    true
                }
                AndroidKeyEvent.KEYCODE_DPAD_LEFT -> {
                    // Focus leaves the list for the category panel, and the event is consumed so
                    // default focus search does not also move it.
                    requestFocusOnCategoryPanel(false)
                    true
                }
                AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> {
                    // Consume right presses so focus stays in the list
                    true
                }
                AndroidKeyEvent.KEYCODE_DPAD_DOWN -> {
                    // Same threshold as ChannelFocusHandler: within the last 18 loaded rows, add
                    // 50 up to the category size. For example, a limit of 100 with 130 channels
                    // becomes 130.
                    if (index >= pagedOverlayChannels.size - 18 && overlayChannelPageLimit.intValue < overlayCategoryChannels.size) {
                        overlayChannelPageLimit.intValue =
                            (overlayChannelPageLimit.intValue + 50).coerceAtMost(
                                overlayCategoryChannels.size
                            )
                    }
                    false // Let the list handle the scrolling itself
                }
                AndroidKeyEvent.KEYCODE_DPAD_UP -> {
                    // Only the first row redirects focus upward; other rows return false, so
                    // normal focus movement goes to the row above.
                    val target = if (index == 0) {
                        if (hasDualPanelServers && dualServerTargetReq != null) {
                            // requestFocus throws when the requester is not attached to a
                            // focusable node, so a failure falls back to the play/pause requester,
                            // and a failure there is ignored.
                            try {
                                dualServerTargetReq.requestFocus()
                                // Fallback to pause button if dual panel doesn't catch it
                            } catch (e: Exception) {
                                try {
                                    panel2PlayPauseFocusRequester.requestFocus()
                                } catch (ex: Exception) {}
                            }
                        } else {
                            try {
                                panel2PlayPauseFocusRequester.requestFocus()
                            } catch (ex: Exception) {}
                        }
                        // The event is consumed even if both focus requests failed.
                        true
                    } else {
                        false
                    }
                    target
                }
                else -> false
            }
            else -> false
        }
    }
}
