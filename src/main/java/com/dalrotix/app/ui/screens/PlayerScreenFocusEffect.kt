/*
 * Chooses where D-pad focus lands on the player screen and requests it after short delays. It does
 * nothing while an error or the settings menu shows; hidden controls send focus to the idle
 * catcher, while visible controls in TV D-pad mode get the pending target focused, the target
 * reset and one retry.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.data.model.ContentType
import kotlinx.coroutines.delay

/**
 * Foca el catcher invisible cuando la OSD está oculta; con la OSD visible en modo D-pad de TV
 * foca el control pendiente (play/pausa en directo) y reintenta si la OSD no tiene el foco.
 */
internal suspend fun playerScreenFocusEffect(
    contentType: ContentType,
    seekBarFocusRequester: FocusRequester,
    playPauseFocusRequester: FocusRequester,
    rewindFocusRequester: FocusRequester,
    forwardFocusRequester: FocusRequester,
    idleCatcherFocusRequester: FocusRequester,
    errorDetails: MutableState<String?>,
    showSettingsMenu: MutableState<Boolean>,
    showControls: MutableState<Boolean>,
    isTvDpadMode: MutableState<Boolean>,
    osdHasFocus: MutableState<Boolean>,
    pendingControlFocusTarget: MutableState<String> // "SEEK_BAR", "REWIND", "PLAY_PAUSE" o "FORWARD"
) {
    if (errorDetails.value != null || showSettingsMenu.value) return

    if (!showControls.value) {
        try {
            delay(30)
            idleCatcherFocusRequester.requestFocus()
        } catch (_: Exception) {
        }
        return
    }

    if (!isTvDpadMode.value) return
    // When the OSD already holds focus and only the default target is pending, nothing is
    // re-requested.
    if (osdHasFocus.value && pendingControlFocusTarget.value == "PLAY_PAUSE") return

    try {
        withFrameNanos { }
        delay(35)

        // For LIVE content, SEEK_BAR, REWIND and FORWARD all fall back to play/pause, as does any
        // unrecognized string; e.g. pending REWIND on LIVE focuses play/pause.
        val target = when (pendingControlFocusTarget.value) {
            "SEEK_BAR" -> if (contentType != ContentType.LIVE) seekBarFocusRequester else playPauseFocusRequester
            "REWIND" -> if (contentType != ContentType.LIVE) rewindFocusRequester else playPauseFocusRequester
            "FORWARD" -> if (contentType != ContentType.LIVE) forwardFocusRequester else playPauseFocusRequester
            else -> playPauseFocusRequester
        }

        target.requestFocus()
        // Resetting the target means later runs default to play/pause.
        pendingControlFocusTarget.value = "PLAY_PAUSE"
        delay(65)

        // A single retry, made only if the OSD still lacks focus 65 ms later.
        if (!osdHasFocus.value) {
            target.requestFocus()
        }
    } catch (_: Exception) {
    }
}
