/*
 * Restores focus on the episode details screen after first composition or after an overlay closes,
 * choosing the resume episode row, a stream row, the warning or the back button. The MutableState
 * flags outlive each call: they record which targets were already focused and whether an overlay
 * was open, and they decide whether the call does anything. rootHasFocusState decides whether the
 * retries run.
 */
package com.dalrotix.app.ui.screens

import android.view.View
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.util.StreamSource
import kotlinx.coroutines.delay

internal suspend fun episodeDetailsFocusEffect(
    isOverlayActive: Boolean,
    filteredStreams: List<StreamSource>,
    hasEpisodeHistory: Boolean,
    isResolving: Boolean,
    wasOverlayActiveState: MutableState<Boolean>,
    hasFocusedFirstStreamState: MutableState<Boolean>,
    hasFocusedResumeState: MutableState<Boolean>,
    hasFocusedWarningState: MutableState<Boolean>,
    rootHasFocusState: MutableState<Boolean>,
    localView: View,
    resumeEpFocusRequester: FocusRequester,
    firstStreamFocusRequester: FocusRequester,
    streamFocusRequesters: Map<Int, FocusRequester>,
    warningFocusRequester: FocusRequester,
    streamList: List<StreamSource>,
    backButtonFocusRequester: FocusRequester,
    lastFocusedStreamIndexState: MutableState<Int>
) {
    // While an overlay is shown, only note that it was open, so the first call after it closes
    // always restores focus.
    if (isOverlayActive) {
        wasOverlayActiveState.value = true
        return
    }

    val justClosedOverlay = wasOverlayActiveState.value
    if (justClosedOverlay) {
        wasOverlayActiveState.value = false
    }

    // Example: no episode history, streams present, first stream not yet focused, so
    // needsFirstStreamFocus is true; once the resume row has been focused, it stays false.
    val needsFirstStreamFocus = filteredStreams.isNotEmpty() && !hasFocusedFirstStreamState.value && (!hasEpisodeHistory || !hasFocusedResumeState.value)
    val needsWarningFocus = filteredStreams.isEmpty() && !isResolving && !hasFocusedWarningState.value && (!hasEpisodeHistory || !hasFocusedResumeState.value)

    // Skip when no overlay just closed, the root holds focus, any resume row was already focused
    // and neither the stream nor the warning still needs focus.
    if (!justClosedOverlay && rootHasFocusState.value &&
        (!hasEpisodeHistory || hasFocusedResumeState.value) &&
        !needsFirstStreamFocus &&
        !needsWarningFocus
    ) {
        return
    }

    suspend fun requestTargetFocus(): Boolean {
        try {
            // Exceptions here and below are swallowed; a failed request only leaves
            // didRequestFocus false.
            localView.requestFocus()
        } catch (e: Exception) { }

        var didRequestFocus = false
        try {
            when {
                // Branch order sets priority: an unvisited resume row, then a stream row, then the
                // warning, then the back button.
                hasEpisodeHistory && !hasFocusedResumeState.value -> {
                    resumeEpFocusRequester.requestFocus()
                    hasFocusedResumeState.value = true
                    didRequestFocus = true
                }
                filteredStreams.isNotEmpty() -> {
                    // Returns to the last played stream, clamped to the list: index 7 with 3
                    // streams gives 2, with firstStreamFocusRequester used when no requester
                    // exists for it.
                    val targetIndex = lastFocusedStreamIndexState.value.coerceIn(0, filteredStreams.lastIndex)
                    val targetRequester = if (targetIndex == 0) firstStreamFocusRequester else {
                        streamFocusRequesters[targetIndex] ?: firstStreamFocusRequester
                    }
                    targetRequester.requestFocus()
                    hasFocusedFirstStreamState.value = true
                    didRequestFocus = true
                }
                filteredStreams.isEmpty() && !isResolving -> {
                    warningFocusRequester.requestFocus()
                    hasFocusedWarningState.value = true
                    didRequestFocus = true
                }
                isResolving && streamList.isEmpty() -> {
                    backButtonFocusRequester.requestFocus()
                    didRequestFocus = true
                }
            }
        } catch (e: Exception) { }

        return didRequestFocus
    }

    // Wait one frame before the first attempt, then retry after 75 ms and again after 140 ms more,
    // each only if the root still lacks focus.
    withFrameNanos {}
    requestTargetFocus()
    delay(75)
    if (!rootHasFocusState.value) {
        requestTargetFocus()
    }
    delay(140)
    if (!rootHasFocusState.value) {
        requestTargetFocus()
    }
}
