/*
 * Builds the directional focus links and control callbacks for the player's on-screen display.
 * Each configure function fills one control's FocusProperties. It picks neighbors from pipHidden,
 * contentType and hasNextEpisode, and uses FocusRequester.Cancel to stop focus from moving in a
 * given direction. Other helpers write focus flags into Compose MutableState holders, bump the
 * shared controls interaction tick, seek, open the audio settings tab, enter picture-in-picture,
 * or start the next episode once. The two objects are thin entry points: they cast loosely typed
 * state and function arguments to the expected types, then forward to these helpers or to osd.
 */
package com.dalrotix.app.ui.screens

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableFloatState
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

private fun isPlaying(state: MutableState<Boolean>): Boolean = state.value

private fun setOsdHasFocus(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun controlsInteractionTick(state: MutableIntState): Int = state.intValue

private fun setControlsInteractionTick(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setActiveSettingsTab(state: MutableState<SettingsTab>, tab: SettingsTab) {
    state.value = tab
}

private fun setShowSettingsMenu(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isAutoPlayTriggered(state: MutableState<Boolean>): Boolean = state.value

private fun setAutoPlayTriggered(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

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
    // Cancel on up and left keeps focus from leaving at the top-left edge, and down always goes to
    // play/pause.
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
    // Up and right are both cancelled, so focus stops at this end of the top row. Down goes to
    // play/pause, the same target the other top-row functions use.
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
    // There is no pipHidden input here, so left and right always point at the given back and
    // settings requesters.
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
    // Up leads to the back requester and down to play/pause. Left and right are cancelled, so
    // horizontal key presses do not move focus to another control.
    properties.up = backFocusRequester
    properties.down = playPauseFocusRequester
    properties.left = FocusRequester.Cancel
    properties.right = FocusRequester.Cancel
}

/**
 * Rewind sits at the left end of the transport row: left is cancelled, right returns to
 * play/pause, and up and down go to the footer targets that the whole row shares.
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
    // For any content type other than LIVE, play/pause sits between rewind and forward.
    if (contentType != ContentType.LIVE) {
        properties.left = rewindFocusRequester
        properties.right = forwardFocusRequester
    } else {
        // In the LIVE branch, left is cancelled.
        properties.left = FocusRequester.Cancel
        properties.right = if (contentType == ContentType.SERIES && hasNextEpisode) {
            nextEpFocusRequester
        } else {
            FocusRequester.Cancel
        }
    }
    // Up and down are set after either branch, so every content type shares the same footer
    // targets.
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
    // Next-episode is reached only for SERIES with hasNextEpisode true. For example, SERIES with
    // hasNextEpisode false, or any non-series type, cancels right, so forward becomes the right
    // end of the row.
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
    // For LIVE, left goes to play/pause; for any other type it goes to forward. This mirrors the
    // right link that configureForwardFocus sets toward next-episode.
    properties.left = if (contentType == ContentType.LIVE) playPauseFocusRequester else forwardFocusRequester
    properties.right = FocusRequester.Cancel
    properties.up = footerUpTarget
    properties.down = footerDownTarget
}

/**
 * Uses hasFocus, which is true when this node or any descendant holds focus. The flag therefore
 * stays true while focus moves among controls inside the OSD.
 */
private fun osdFocusChanged(osdHasFocusState: MutableState<Boolean>, state: FocusState) {
    setOsdHasFocus(osdHasFocusState, state.hasFocus)
}

/**
 * These four functions each write the focused flag straight into the holder the caller passes;
 * they differ only in which holder that is.
 */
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
    // Reads isPlaying at the moment of the call and passes it along with the activity, which may
    // be null.
    try {
        MainActivity.enterPipWithControls(activity, isPlaying(isPlayingState))
    } catch (_: Exception) {
        // Any Exception thrown by enterPipWithControls is caught here and shown as a short toast
        // instead of being rethrown.
        Toast.makeText(context, "PiP não disponível neste dispositivo", Toast.LENGTH_SHORT).show()
    }
}

private fun invokeTogglePlayPause(togglePlayPause: () -> Unit) {
    togglePlayPause()
}

private fun seekBack(seekRelativeBy: (Long) -> Unit) {
    // Passes -10_000, the exact negative of the 10_000 that seekForward passes; the unit is
    // whatever seekRelativeBy expects.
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
    // Bumps the tick by one first, e.g. 4 becomes 5. Int addition wraps, so Int.MAX_VALUE becomes
    // Int.MIN_VALUE, which still differs from the old value.
    setControlsInteractionTick(
        controlsInteractionTickState,
        controlsInteractionTick(controlsInteractionTickState) + 1
    )
    // syncVlcTracks runs before the tab and visibility flags change, so whatever it updates is
    // already done by the time showSettingsMenu turns true.
    syncVlcTracks()
    setActiveSettingsTab(activeSettingsTabState, SettingsTab.AUDIO)
    setShowSettingsMenu(showSettingsMenuState, true)
}

private fun autoPlayOnce(
    onPlayNextEpisode: () -> Unit,
    autoPlayTriggeredState: MutableState<Boolean>
) {
    // The flag is set before onPlayNextEpisode runs, so a second call made during or after it sees
    // true and does nothing. If onPlayNextEpisode throws, the flag remains true.
    if (!isAutoPlayTriggered(autoPlayTriggeredState)) {
        setAutoPlayTriggered(autoPlayTriggeredState, true)
        onPlayNextEpisode()
    }
}

/**
 * The player's lambda bodies as the controls' lambda classes (PlayerScreen28And10ExternalSyntheticLambda*)
 * reach them: focus links, focus flags and button actions of the on-screen display.
 */
object PlayerScreen28And10 {
    /**
     * Most osd calls below forward their arguments unchanged, apart from the casts and the lambda
     * wrappers.
     */
    private val osd = PlayerScreenLambda10

    /**
     * The cast is unchecked because of type erasure, so it succeeds for any MutableState. A
     * non-Boolean holder would fail only when its value is later read as a Boolean.
     */
    @Suppress("UNCHECKED_CAST")
    private fun flag(state: MutableState<*>) = state as MutableState<Boolean>

    // Focus links: top row, seek bar, transport row and the ends of the bottom row.
    fun r8Lambda_uZcK4D8O_i8xzswAB9a7TR_aVhs(playPause: FocusRequester, pipHidden: Boolean, topPip: FocusRequester, topSettings: FocusRequester, properties: FocusProperties) =
        configureTopPipSettingsFocus(playPause, pipHidden, topPip, topSettings, properties)

    /**
     * Arguments pass straight through in the order configureTopPipBackFocus declares them.
     */
    fun r8Lambda_uQToXLpUPno3PjKH4ppB0PLoSIM(pipHidden: Boolean, topPip: FocusRequester, topBack: FocusRequester, playPause: FocusRequester, properties: FocusProperties) =
        configureTopPipBackFocus(pipHidden, topPip, topBack, playPause, properties)

    fun r8Lambda_1eGvqezDCpNKIWOghzOaD7YFc8I(back: FocusRequester, settings: FocusRequester, playPause: FocusRequester, properties: FocusProperties) =
        configureTopBackSettingsFocus(back, settings, playPause, properties)

    fun r8Lambda_A3ZWWj4rpY8oN4qQgMdP4wyjbpI(back: FocusRequester, playPause: FocusRequester, properties: FocusProperties) =
        configureTopBackPlayPauseFocus(back, playPause, properties)

    fun r8Lambda_B8Ia0fse5_SWgYpJQw3SrT_rbPk(playPause: FocusRequester, footerUp: FocusRequester, footerDown: FocusRequester, properties: FocusProperties) =
        configureRewindFocus(playPause, footerUp, footerDown, properties)

    /**
     * The eight arguments forward in the same order. FocusProperties comes last here, as it does
     * in every configure function and osd call in this document.
     */
    fun r8Lambda_qgFw5MhOVBpsgzB28XHzFq_B5Ho(contentType: ContentType, rewind: FocusRequester, forward: FocusRequester, hasNextEpisode: Boolean, nextEp: FocusRequester, footerUp: FocusRequester, footerDown: FocusRequester, properties: FocusProperties) =
        configurePlayPauseFocus(contentType, rewind, forward, hasNextEpisode, nextEp, footerUp, footerDown, properties)

    fun r8Lambda_oCW5XOfCc5CbCTe_hKZ_4HDE4_A(playPause: FocusRequester, contentType: ContentType, hasNextEpisode: Boolean, nextEp: FocusRequester, footerUp: FocusRequester, footerDown: FocusRequester, properties: FocusProperties) =
        configureForwardFocus(playPause, contentType, hasNextEpisode, nextEp, footerUp, footerDown, properties)

    fun r8Lambda_QnAWqFpKRkdSZGfr9Rwt4CI1iEc(contentType: ContentType, forward: FocusRequester, playPause: FocusRequester, footerUp: FocusRequester, footerDown: FocusRequester, properties: FocusProperties) =
        configureNextEpFocus(contentType, forward, playPause, footerUp, footerDown, properties)

    fun r8Lambda_fQ4ruG1rgelSI7i6T6XTt2l_I_4(bottomUp: FocusRequester, bottomAudio: FocusRequester, properties: FocusProperties) =
        osd.invokeLambda115Lambda114Lambda113Lambda81Lambda72Lambda71(bottomUp, bottomAudio, properties)

    fun r8Lambda_n4pAmPkNpVmQ49aaTH_dtLgIqxc(bottomUp: FocusRequester, bottomSettings: FocusRequester, properties: FocusProperties) =
        osd.invokeLambda115Lambda114Lambda113Lambda112Lambda106Lambda105(bottomUp, bottomSettings, properties)

    /**
     * Takes no requesters, only the FocusProperties to fill.
     */
    fun r8Lambda_WqMptw2Gap59WmiVaq39841ARk8(properties: FocusProperties) =
        osd.invokeLambda115Lambda114Lambda113Lambda81Lambda78(properties)

    // Focus flags of the seek bar, the transport buttons, the volume and the fullscreen button.
    fun r8Lambda_OYBhIH8TAET9nXEcXDT588M_iu8(state: MutableState<*>, focused: Boolean) = onSeekBarFocusChanged(flag(state), focused)

    fun r8Lambda_swtyA6h5ev2V1G_gAY0Ny6Rfxf0(state: MutableState<*>, focused: Boolean) = onRewindFocusChanged(flag(state), focused)

    fun r8Lambda_F8dopZ9PP0X23GUvHRwEhPkxLXQ(state: MutableState<*>, focused: Boolean) = onPlayPauseFocusChanged(flag(state), focused)

    fun r8Lambda_9BagtQ56xxI1xuKwa8awoPz03f4(state: MutableState<*>, focused: Boolean) = onForwardFocusChanged(flag(state), focused)

    /**
     * The remaining focus flags go to osd after the same Boolean cast the transport flags use.
     */
    fun r8Lambda_L_ZYsy_dFjy2DcO3OKOxnkqxfw8(state: MutableState<*>, focused: Boolean) =
        osd.invokeLambda115Lambda114Lambda67Lambda64Lambda63(flag(state), focused)

    fun r8Lambda_XPHYvpkhILncz08iO0SejmDHn9M(state: MutableState<*>, focused: Boolean) =
        osd.invokeLambda115Lambda114Lambda113Lambda81Lambda75Lambda74(flag(state), focused)

    fun r8Lambda_PTOIHSTeiKP68sterfgHRKyIdUc(state: MutableState<*>, focused: Boolean) =
        osd.invokeLambda115Lambda114Lambda113Lambda112Lambda109Lambda108(flag(state), focused)

    // Button actions.
    fun r8Lambda_nhjQPvTBxs1IIMQUkWwEvCItuys(nextScaleMode: Function0<*>, tick: MutableIntState) =
        osd.invokeLambda115Lambda114Lambda113Lambda112Lambda96Lambda95({ nextScaleMode() }, tick)

    /**
     * This forwarder takes activity before context, but enterPipOrToast takes context first, so
     * the two are swapped on the way through.
     */
    fun r8Lambda_NjkZQFoLKYgTr_la0BGCoR6xMhg(activity: Activity, context: Context, isPlayingState: MutableState<*>) =
        enterPipOrToast(context, activity, flag(isPlayingState))

    /**
     * activeTab is cast to MutableState<SettingsTab> without a check, and syncVlcTracks is wrapped
     * so that its result, whatever its type, is discarded.
     */
    @Suppress("UNCHECKED_CAST")
    fun r8Lambda_tDRsvw1PRRCCbigYr3xEFSAJO_E(syncVlcTracks: Function0<*>, tick: MutableIntState, activeTab: MutableState<*>, showMenu: MutableState<*>) =
        openAudioSettings({ syncVlcTracks() }, tick, activeTab as MutableState<SettingsTab>, flag(showMenu))

    /**
     * The wrapper adapts a Function0 with any return type to () -> Unit.
     */
    fun r8Lambda_J_kWQ_g2KlnltV_KC2l7erqr_fI(togglePlayPause: Function0<*>) = invokeTogglePlayPause { togglePlayPause() }

    /**
     * The cast to (Long) -> Unit is unchecked. A function expecting another argument type would
     * fail only when seekBack calls it with a Long.
     */
    @Suppress("UNCHECKED_CAST")
    fun r8Lambda__7FVH6c8IVmuK74YBvmUeTx9htY(seekRelativeBy: Function1<*, *>) = seekBack(seekRelativeBy as (Long) -> Unit)

    /**
     * Only isMuted is cast; the tick holder passes through unchanged.
     */
    fun r8Lambda_Q1Cq4VGX5EhIAYEVO8Uz5s3IIA8(tick: MutableIntState, isMuted: MutableState<*>) =
        osd.invokeLambda115Lambda114Lambda113Lambda81Lambda77Lambda76(tick, flag(isMuted))

    /**
     * The slider value passes through unchanged alongside the tick, volume and mute holders.
     */
    fun r8Lambda_8tu4qoRU_r8KZrC39cY9A5zRYy8(tick: MutableIntState, volume: MutableFloatState, isMuted: MutableState<*>, value: Float) =
        osd.invokeLambda115Lambda114Lambda113Lambda81Lambda80Lambda79(tick, volume, flag(isMuted), value)
}

/** The bottom row's focus links and a few actions, as the shared lambda classes reach them. */
object PlayerScreenFocusHandlers {
    /**
     * Refers to the same PlayerScreenLambda10 as PlayerScreen28And10, so both objects forward to
     * one set of handlers.
     */
    private val osd = PlayerScreenLambda10

    /** Audio button: between the volume and the subtitles button. */
    fun bindFocusPropertiesA(bottomUp: FocusRequester, volume: FocusRequester, subtitles: FocusRequester, properties: FocusProperties) =
        osd.invokeLambda115Lambda114Lambda113Lambda112Lambda83Lambda82(bottomUp, volume, subtitles, properties)

    /** Subtitles button: between the audio and the scale button. */
    fun bindFocusPropertiesB(bottomUp: FocusRequester, audio: FocusRequester, scale: FocusRequester, properties: FocusProperties) =
        osd.invokeLambda115Lambda114Lambda113Lambda112Lambda88Lambda87(bottomUp, audio, scale, properties)

    /** Scale button: between the subtitles and the settings button. */
    fun bindFocusPropertiesC(bottomUp: FocusRequester, subtitles: FocusRequester, settings: FocusRequester, properties: FocusProperties) =
        osd.invokeLambda115Lambda114Lambda113Lambda112Lambda93Lambda92(bottomUp, subtitles, settings, properties)

    /** Settings button: after the scale button, then the fullscreen button except on mobile. */
    fun bindFocusPropertiesD(bottomUp: FocusRequester, scale: FocusRequester, isMobile: Boolean, fullscreen: FocusRequester, properties: FocusProperties) =
        osd.invokeLambda115Lambda114Lambda113Lambda112Lambda98Lambda97(bottomUp, scale, isMobile, fullscreen, properties)

    /**
     * This is an unchecked cast like the one in seekBack's forwarder; it steps forward by
     * seekForward's fixed 10_000.
     */
    @Suppress("UNCHECKED_CAST")
    fun invokeAction(seekRelativeBy: Function1<Any?, Unit>) = seekForward(seekRelativeBy as (Long) -> Unit)

    /**
     * Unlike the other handlers, this one takes a typed MutableState<Boolean> and a FocusState, so
     * no cast is needed.
     */
    fun onFocusStateChanged(osdHasFocus: MutableState<Boolean>, focusState: FocusState) = osdFocusChanged(osdHasFocus, focusState)

    /**
     * Guarded by autoPlayTriggered: only the first call while that flag is false starts the next
     * episode.
     */
    fun runActionWithState(onPlayNextEpisode: () -> Unit, autoPlayTriggered: MutableState<Boolean>) =
        autoPlayOnce(onPlayNextEpisode, autoPlayTriggered)

    /**
     * toggleMobileOrientation and the tick pass through to osd unchanged.
     */
    fun runIntAction(toggleMobileOrientation: () -> Unit, tick: MutableIntState) =
        osd.invokeLambda115Lambda114Lambda113Lambda112Lambda111Lambda110(toggleMobileOrientation, tick)
}
