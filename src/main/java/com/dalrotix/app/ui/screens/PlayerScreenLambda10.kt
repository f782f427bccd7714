/*
 * Holds the callbacks behind a Compose video player's control row: focus-link setters for each
 * bottom button, click handlers, and getters and setters for focus flags kept in MutableState.
 * Every click handler first bumps the shared controlsInteractionTick by one and then does its
 * action: muting, setting volume, opening a settings tab, cycling the scale mode or turning the
 * orientation. The focus setters chain the bottom buttons left to right through their
 * FocusRequesters, all sending up to one shared bottomButtonsUpTarget and cancelling down. Small
 * private helpers at the end do the actual state reads and writes.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp

// Helper functions of the PlayerScreen lambda class for the player's focus routing, settings tabs,
// volume, mute, scale and orientation controls, and the focus-state accessors they read and write.
// These members are declared in other parts of the class and are used here:
//
// private fun invokeLambda115Lambda114Lambda67Lambda57Lambda56(seekRelativeByMs: (Long) -> Unit): Unit
// private fun invokeLambda115Lambda114Lambda67Lambda60(state: MutableState<Boolean>, z: Boolean)
// private fun invokeLambda115Lambda114Lambda67Lambda35Lambda34(FocusRequester, FocusRequester, FocusRequester, FocusProperties): Unit
object PlayerScreenLambda10 { 
    /**
     * Runs on each focus change and copies the new flag into the state, so it turns false again
     * when focus leaves, not only true on gain.
     */
    internal fun invokeLambda115Lambda114Lambda67Lambda64Lambda63(isNextEpFocusedDelegate: MutableState<Boolean>, focused: Boolean): Unit {
        invokeLambda115Lambda114Lambda67Lambda60(isNextEpFocusedDelegate, focused)
        return Unit
    }

    /**
     * Reads the volume control's focus flag; the setter below is its write half.
     */
    fun invokeLambda115Lambda114Lambda113Lambda81Lambda69(isVolumeFocusedDelegate: MutableState<Boolean>): Boolean {
        return isVolumeFocusedDelegate.value
    }

    internal fun invokeLambda115Lambda114Lambda113Lambda81Lambda70(isVolumeFocusedDelegate: MutableState<Boolean>, value: Boolean): Unit {
        isVolumeFocusedDelegate.value = value
        return Unit
    }

    /**
     * The counter goes up before the mute flips, so the press counts as an interaction whether it
     * mutes or unmutes.
     */
    internal fun invokeLambda115Lambda114Lambda113Lambda81Lambda77Lambda76(controlsInteractionTick: MutableIntState, isMutedDelegate: MutableState<Boolean>): Unit {
        // Read-then-write increment, e.g. 7 becomes 8; at Int.MAX_VALUE, inc wraps to
        // Int.MIN_VALUE, so the value still changes on every press.
        playerScreenLambda164(controlsInteractionTick, playerScreenLambda163(controlsInteractionTick).inc())
        // Toggles by reading the current flag and writing its negation: true becomes false and
        // false becomes true.
        playerScreenLambda110(isMutedDelegate, playerScreenLambda109(isMutedDelegate).not())
        return Unit
    }

    /**
     * Leftmost bottom button: left is cancelled, so focus stops here, and right leads to the audio
     * requester.
     */
    internal fun invokeLambda115Lambda114Lambda113Lambda81Lambda72Lambda71(bottomButtonsUpTarget: FocusRequester, bottomAudioFocusRequester: FocusRequester, focusProperties: FocusProperties): Unit {
        focusProperties.up = bottomButtonsUpTarget
        // Cancelling down keeps focus from leaving the bottom row; the other bottom-button setters
        // cancel down the same way.
        focusProperties.down = FocusRequester.Cancel
        focusProperties.left = FocusRequester.Cancel
        focusProperties.right = bottomAudioFocusRequester
        return Unit
    }

    /**
     * Forwards each focus change to the volume flag setter, keeping that flag equal to the real
     * focus state.
     */
    internal fun invokeLambda115Lambda114Lambda113Lambda81Lambda75Lambda74(isVolumeFocusedDelegate: MutableState<Boolean>, focused: Boolean): Unit {
        invokeLambda115Lambda114Lambda113Lambda81Lambda70(isVolumeFocusedDelegate, focused)
        return Unit
    }

    /**
     * Order: bump the counter, store the new volume, then clear mute, so moving the volume always
     * unmutes, e.g. muted at 0.3 and moved to 0.5 gives volume 0.5 and muted false.
     */
    internal fun invokeLambda115Lambda114Lambda113Lambda81Lambda80Lambda79(controlsInteractionTick: MutableIntState, playerVolumeDelegate: MutableFloatState, isMutedDelegate: MutableState<Boolean>, volume: Float): Unit {
        playerScreenLambda164(controlsInteractionTick, playerScreenLambda163(controlsInteractionTick).inc())
        // The float is stored as given, with no clamping to a range here.
        playerScreenLambda107(playerVolumeDelegate, volume)
        playerScreenLambda110(isMutedDelegate, false)
        return Unit
    }

    /**
     * With canFocus false the element is skipped by focus search, so key navigation never lands on
     * it.
     */
    internal fun invokeLambda115Lambda114Lambda113Lambda81Lambda78(focusProperties: FocusProperties): Unit {
        focusProperties.canFocus = false
        return Unit
    }

    /**
     * Middle button linking volume on the left to subtitles on the right.
     */
    internal fun invokeLambda115Lambda114Lambda113Lambda112Lambda83Lambda82(bottomButtonsUpTarget: FocusRequester, bottomVolumeFocusRequester: FocusRequester, bottomSubtitlesFocusRequester: FocusRequester, focusProperties: FocusProperties): Unit {
        focusProperties.up = bottomButtonsUpTarget
        focusProperties.down = FocusRequester.Cancel
        focusProperties.left = bottomVolumeFocusRequester
        focusProperties.right = bottomSubtitlesFocusRequester
        return Unit
    }

    /**
     * syncVlcTracks runs before the tab and visibility are set, so the track refresh has already
     * happened when the menu is shown.
     */
    internal fun invokeLambda115Lambda114Lambda113Lambda112Lambda86Lambda85(syncVlcTracks: () -> Unit, controlsInteractionTick: MutableIntState, activeSettingsTab: MutableState<SettingsTab>, showSettingsMenu: MutableState<Boolean>): Unit {
        playerScreenLambda164(controlsInteractionTick, playerScreenLambda163(controlsInteractionTick).inc())
        syncVlcTracks.invoke()
        // Choose the tab before showing the menu, so the menu never appears with the previously
        // active tab.
        playerScreenLambda146(activeSettingsTab, SettingsTab.AUDIO)
        playerScreenLambda143(showSettingsMenu, true)
        return Unit
    }

    /**
     * Button between audio on the left and scale on the right.
     */
    internal fun invokeLambda115Lambda114Lambda113Lambda112Lambda88Lambda87(bottomButtonsUpTarget: FocusRequester, bottomAudioFocusRequester: FocusRequester, bottomScaleFocusRequester: FocusRequester, focusProperties: FocusProperties): Unit {
        focusProperties.up = bottomButtonsUpTarget
        focusProperties.down = FocusRequester.Cancel
        focusProperties.left = bottomAudioFocusRequester
        focusProperties.right = bottomScaleFocusRequester
        return Unit
    }

    /**
     * Same sequence as the audio handler but selects SettingsTab.SUBTITLES.
     */
    internal fun invokeLambda115Lambda114Lambda113Lambda112Lambda91Lambda90(syncVlcTracks: () -> Unit, controlsInteractionTick: MutableIntState, activeSettingsTab: MutableState<SettingsTab>, showSettingsMenu: MutableState<Boolean>): Unit {
        playerScreenLambda164(controlsInteractionTick, playerScreenLambda163(controlsInteractionTick).inc())
        syncVlcTracks.invoke()
        playerScreenLambda146(activeSettingsTab, SettingsTab.SUBTITLES)
        playerScreenLambda143(showSettingsMenu, true)
        return Unit
    }

    /**
     * Button between subtitles on the left and settings on the right.
     */
    internal fun invokeLambda115Lambda114Lambda113Lambda112Lambda93Lambda92(bottomButtonsUpTarget: FocusRequester, bottomSubtitlesFocusRequester: FocusRequester, bottomSettingsFocusRequester: FocusRequester, focusProperties: FocusProperties): Unit {
        focusProperties.up = bottomButtonsUpTarget
        focusProperties.down = FocusRequester.Cancel
        focusProperties.left = bottomSubtitlesFocusRequester
        focusProperties.right = bottomSettingsFocusRequester
        return Unit
    }

    /**
     * Bumps the counter and then asks nextScaleMode to move on; the mode itself is held by the
     * caller's lambda.
     */
    internal fun invokeLambda115Lambda114Lambda113Lambda112Lambda96Lambda95(nextScaleMode: () -> Unit, controlsInteractionTick: MutableIntState): Unit {
        playerScreenLambda164(controlsInteractionTick, playerScreenLambda163(controlsInteractionTick).inc())
        nextScaleMode.invoke()
        return Unit
    }

    /**
     * On mobile, right is cancelled so focus stops at this button; otherwise it continues to the
     * fullscreen requester.
     */
    internal fun invokeLambda115Lambda114Lambda113Lambda112Lambda98Lambda97(bottomButtonsUpTarget: FocusRequester, bottomScaleFocusRequester: FocusRequester, isMobile: Boolean, bottomFullscreenFocusRequester: FocusRequester, focusProperties: FocusProperties): Unit {
        focusProperties.up = bottomButtonsUpTarget
        focusProperties.down = FocusRequester.Cancel
        focusProperties.left = bottomScaleFocusRequester
        focusProperties.right = if (isMobile) FocusRequester.Cancel else bottomFullscreenFocusRequester
        return Unit
    }

    /**
     * Same open-menu sequence, selecting SettingsTab.IMAGE.
     */
    internal fun invokeLambda115Lambda114Lambda113Lambda112Lambda101Lambda100(syncVlcTracks: () -> Unit, controlsInteractionTick: MutableIntState, activeSettingsTab: MutableState<SettingsTab>, showSettingsMenu: MutableState<Boolean>): Unit {
        playerScreenLambda164(controlsInteractionTick, playerScreenLambda163(controlsInteractionTick).inc())
        syncVlcTracks.invoke()
        playerScreenLambda146(activeSettingsTab, SettingsTab.IMAGE)
        playerScreenLambda143(showSettingsMenu, true)
        return Unit
    }

    /**
     * Reads the fullscreen control's focus flag; paired with the setter below.
     */
    fun invokeLambda115Lambda114Lambda113Lambda112Lambda103(isFullscreenFocusedDelegate: MutableState<Boolean>): Boolean {
        return isFullscreenFocusedDelegate.value
    }

    internal fun invokeLambda115Lambda114Lambda113Lambda112Lambda104(isFullscreenFocusedDelegate: MutableState<Boolean>, value: Boolean): Unit {
        isFullscreenFocusedDelegate.value = value
        return Unit
    }

    /**
     * Counter first, then toggleMobileOrientation.
     */
    internal fun invokeLambda115Lambda114Lambda113Lambda112Lambda111Lambda110(toggleMobileOrientation: () -> Unit, controlsInteractionTick: MutableIntState): Unit {
        playerScreenLambda164(controlsInteractionTick, playerScreenLambda163(controlsInteractionTick).inc())
        toggleMobileOrientation.invoke()
        return Unit
    }

    /**
     * Rightmost bottom button: right is cancelled, and left goes back to the settings requester.
     */
    internal fun invokeLambda115Lambda114Lambda113Lambda112Lambda106Lambda105(bottomButtonsUpTarget: FocusRequester, bottomSettingsFocusRequester: FocusRequester, focusProperties: FocusProperties): Unit {
        focusProperties.up = bottomButtonsUpTarget
        focusProperties.down = FocusRequester.Cancel
        focusProperties.left = bottomSettingsFocusRequester
        focusProperties.right = FocusRequester.Cancel
        return Unit
    }

    /**
     * Keeps the fullscreen focus flag equal to the real focus state on each change.
     */
    internal fun invokeLambda115Lambda114Lambda113Lambda112Lambda109Lambda108(isFullscreenFocusedDelegate: MutableState<Boolean>, focused: Boolean): Unit {
        invokeLambda115Lambda114Lambda113Lambda112Lambda104(isFullscreenFocusedDelegate, focused)
        return Unit
    }

    /**
     * Unwraps the Dp to its raw Float, e.g. 24.dp gives 24f; the unit is dropped, not converted to
     * pixels.
     */
    fun invokeLambda115Lambda114Lambda22(state: State<Dp>): Float {
        return state.value.value
    }

    /**
     * Same unwrap as the previous helper, on a different Dp state.
     */
    fun invokeLambda115Lambda114Lambda23(state: State<Dp>): Float {
        return state.value.value
    }

    /**
     * Forwarder to the seek helper below, returning its Unit.
     */
    fun lambdaFunction56(seekRelativeByMs: (Long) -> Unit): Unit {
        return invokeLambda115Lambda114Lambda67Lambda57Lambda56(seekRelativeByMs)
    }

    /**
     * Forwarder that passes the three requesters through in the same order; inside the target they
     * act as left, right and down.
     */
    fun lambdaFunction34(firstFocusRequester: FocusRequester, secondFocusRequester: FocusRequester, thirdFocusRequester: FocusRequester, it: FocusProperties): Unit {
        return invokeLambda115Lambda114Lambda67Lambda35Lambda34(firstFocusRequester, secondFocusRequester, thirdFocusRequester, it)
    }

    // The members below are the other parts of the class that the helpers above use.

    /** Seek button: ten seconds on. */
    internal fun invokeLambda115Lambda114Lambda67Lambda57Lambda56(seekRelativeByMs: (Long) -> Unit): Unit {
        // A positive offset, so the seek goes forward.
        seekRelativeByMs(10_000L)
    }

    /**
     * Plain flag write, used by the focus-change handler near the top.
     */
    internal fun invokeLambda115Lambda114Lambda67Lambda60(state: MutableState<Boolean>, z: Boolean) {
        state.value = z
    }

    /** Focus links of a top-row button between two neighbours, with the transport row below. */
    internal fun invokeLambda115Lambda114Lambda67Lambda35Lambda34(left: FocusRequester, right: FocusRequester, down: FocusRequester, focusProperties: FocusProperties) {
        // Up is cancelled, so this button is an upper edge for key navigation.
        focusProperties.up = FocusRequester.Cancel
        focusProperties.left = left
        focusProperties.right = right
        focusProperties.down = down
    }

    /**
     * The tick's read half, used with the write helper below for every increment in this object.
     */
    private fun playerScreenLambda163(controlsInteractionTick: MutableIntState): Int = controlsInteractionTick.intValue

    private fun playerScreenLambda164(controlsInteractionTick: MutableIntState, value: Int) {
        controlsInteractionTick.intValue = value
    }

    /**
     * Reads the mute flag so the toggle handler can negate it.
     */
    private fun playerScreenLambda109(isMutedDelegate: MutableState<Boolean>): Boolean = isMutedDelegate.value

    private fun playerScreenLambda110(isMutedDelegate: MutableState<Boolean>, value: Boolean) {
        isMutedDelegate.value = value
    }

    /**
     * Writes volume through floatValue.
     */
    private fun playerScreenLambda107(playerVolumeDelegate: MutableFloatState, value: Float) {
        playerVolumeDelegate.floatValue = value
    }

    /**
     * Sets which settings tab is active; the open-menu handlers call this before showing the menu.
     */
    private fun playerScreenLambda146(activeSettingsTab: MutableState<SettingsTab>, tab: SettingsTab) {
        activeSettingsTab.value = tab
    }

    /**
     * Controls menu visibility; the handlers here only ever set it to true.
     */
    private fun playerScreenLambda143(showSettingsMenu: MutableState<Boolean>, value: Boolean) {
        showSettingsMenu.value = value
    }
}
