package com.dalrotix.app.ui.screens

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import com.dalrotix.app.MainActivity
import com.dalrotix.app.data.model.ContentType

// Private helpers that wire focus links between the player's controls and react to focus,
// seek, PiP and settings actions.

private fun readFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Focus links of the top back button; without a PiP button it leads straight to settings.
private fun configureTopPipSettingsFocus(
    playPauseFocusRequester: FocusRequester,
    pipHidden: Boolean,
    topPipFocusRequester: FocusRequester,
    topSettingsFocusRequester: FocusRequester,
    properties: FocusProperties
) {
    // Up and left are cancelled so focus cannot leave the overlay from this corner.
    properties.up = FocusRequester.Cancel
    properties.left = FocusRequester.Cancel
    properties.down = playPauseFocusRequester
    properties.right = if (pipHidden) topSettingsFocusRequester else topPipFocusRequester
}

// Focus links of the top settings button; without a PiP button it leads back to the back button.
private fun configureTopPipBackFocus(
    pipHidden: Boolean,
    topPipFocusRequester: FocusRequester,
    topBackFocusRequester: FocusRequester,
    playPauseFocusRequester: FocusRequester,
    properties: FocusProperties
) {
    properties.up = FocusRequester.Cancel
    properties.left = if (pipHidden) topBackFocusRequester else topPipFocusRequester
    properties.right = FocusRequester.Cancel
    properties.down = playPauseFocusRequester
}

// Focus links of the top PiP button.
private fun configureTopBackSettingsFocus(
    backFocusRequester: FocusRequester,
    settingsFocusRequester: FocusRequester,
    playPauseFocusRequester: FocusRequester,
    properties: FocusProperties
) {
    properties.up = FocusRequester.Cancel
    properties.left = backFocusRequester
    properties.right = settingsFocusRequester
    properties.down = playPauseFocusRequester
}

// Focus links of the seek bar.
private fun configureTopBackPlayPauseFocus(
    backFocusRequester: FocusRequester,
    playPauseFocusRequester: FocusRequester,
    properties: FocusProperties
) {
    properties.up = backFocusRequester
    properties.down = playPauseFocusRequester
    // Left and right are cancelled so those keys never move focus off the seek bar.
    properties.left = FocusRequester.Cancel
    properties.right = FocusRequester.Cancel
}

/**
 * Rewind is the leftmost transport button; left is cancelled and right returns to play/pause.
 */
private fun configureRewindFocus(
    playPauseFocusRequester: FocusRequester,
    footerUpTarget: FocusRequester,
    footerDownTarget: FocusRequester,
    properties: FocusProperties
) {
    properties.left = FocusRequester.Cancel
    properties.right = playPauseFocusRequester
    properties.up = footerUpTarget
    properties.down = footerDownTarget
}

// Focus links of the play/pause button; live content has no rewind or forward buttons.
private fun configurePlayPauseFocus(
    contentType: ContentType,
    rewindFocusRequester: FocusRequester,
    forwardFocusRequester: FocusRequester,
    hasNextEpisode: Boolean,
    nextEpFocusRequester: FocusRequester,
    footerUpTarget: FocusRequester,
    footerDownTarget: FocusRequester,
    properties: FocusProperties
) {
    if (contentType != ContentType.LIVE) {
        properties.left = rewindFocusRequester
        properties.right = forwardFocusRequester
    } else {
        properties.left = FocusRequester.Cancel
        properties.right = if (contentType == ContentType.SERIES && hasNextEpisode) {
            nextEpFocusRequester
        } else {
            FocusRequester.Cancel
        }
    }
    properties.up = footerUpTarget
    properties.down = footerDownTarget
}

private fun configureForwardFocus(
    playPauseFocusRequester: FocusRequester,
    contentType: ContentType,
    hasNextEpisode: Boolean,
    nextEpFocusRequester: FocusRequester,
    footerUpTarget: FocusRequester,
    footerDownTarget: FocusRequester,
    properties: FocusProperties
) {
    properties.left = playPauseFocusRequester
    // Moving right reaches next episode only for series that have one; otherwise focus stops here.
    properties.right = if (contentType == ContentType.SERIES && hasNextEpisode) {
        nextEpFocusRequester
    } else {
        FocusRequester.Cancel
    }
    properties.up = footerUpTarget
    properties.down = footerDownTarget
}

private fun configureNextEpFocus(
    contentType: ContentType,
    forwardFocusRequester: FocusRequester,
    playPauseFocusRequester: FocusRequester,
    footerUpTarget: FocusRequester,
    footerDownTarget: FocusRequester,
    properties: FocusProperties
) {
    // Live content has no forward button, so left goes to play/pause.
    properties.left = if (contentType == ContentType.LIVE) playPauseFocusRequester else forwardFocusRequester
    properties.right = FocusRequester.Cancel
    properties.up = footerUpTarget
    properties.down = footerDownTarget
}

/**
 * hasFocus is true while the overlay or any control inside it holds focus, so the flag stays set
 * while moving between controls.
 */
private fun osdFocusChanged(osdHasFocusState: MutableState<Boolean>, state: FocusState) {
    setOsdHasFocus(osdHasFocusState, state.hasFocus)
}

private fun onSeekBarFocusChanged(isSeekBarFocusedState: MutableState<Boolean>, focused: Boolean) {
    writeFlag(isSeekBarFocusedState, focused)
}

private fun onRewindFocusChanged(isRewindFocusedState: MutableState<Boolean>, focused: Boolean) {
    writeFlag(isRewindFocusedState, focused)
}

private fun onPlayPauseFocusChanged(isPlayPauseFocusedState: MutableState<Boolean>, focused: Boolean) {
    writeFlag(isPlayPauseFocusedState, focused)
}

private fun onForwardFocusChanged(isForwardFocusedState: MutableState<Boolean>, focused: Boolean) {
    writeFlag(isForwardFocusedState, focused)
}

private fun enterPipOrToast(
    context: Context,
    activity: Activity?,
    isPlayingState: MutableState<Boolean>
) {
    // Any exception from entering PiP is caught and shown as a short toast instead of propagating.
    try {
        MainActivity.enterPipWithControls(activity, isPlaying(isPlayingState))
    } catch (_: Exception) {
        Toast.makeText(context, "PiP não disponível neste dispositivo", Toast.LENGTH_SHORT).show()
    }
}

private fun invokeTogglePlayPause(togglePlayPause: () -> Unit) {
    togglePlayPause()
}

private fun seekBack(seekRelativeBy: (Long) -> Unit) {
    // The same 10_000L step as forward, negated to move backward.
    seekRelativeBy(-10_000L)
}

private fun seekForward(seekRelativeBy: (Long) -> Unit) {
    seekRelativeBy(10_000L)
}

private fun openAudioSettings(
    syncVlcTracks: () -> Unit,
    controlsInteractionTickState: MutableIntState,
    activeSettingsTabState: MutableState<SettingsTab>,
    showSettingsMenuState: MutableState<Boolean>
) {
    // Opening the menu counts as one controls interaction, e.g. a tick of 4 becomes 5.
    setControlsInteractionTick(
        controlsInteractionTickState,
        controlsInteractionTick(controlsInteractionTickState) + 1
    )
    // Tracks are synced before the menu opens on the audio tab.
    syncVlcTracks()
    setActiveSettingsTab(activeSettingsTabState, SettingsTab.AUDIO)
    setShowSettingsMenu(showSettingsMenuState, true)
}

private fun autoPlayOnce(
    onPlayNextEpisode: () -> Unit,
    autoPlayTriggeredState: MutableState<Boolean>
) {
    // The flag is set before the callback runs and is never cleared here, so repeated calls start
    // the next episode only once.
    if (!isAutoPlayTriggered(autoPlayTriggeredState)) {
        setAutoPlayTriggered(autoPlayTriggeredState, true)
        onPlayNextEpisode()
    }
}
