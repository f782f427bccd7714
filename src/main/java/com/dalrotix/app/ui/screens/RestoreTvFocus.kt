/*
 * Puts TV focus back on a suitable target on the movie details screen. While an overlay is active
 * it only records that fact, so the first call after the overlay closes forces a restore.
 * Otherwise it skips work when focus already rests on a stable target. If not, it waits a frame,
 * scrolls the stream row to the remembered stream, and requests focus, retrying after 75 ms and
 * again after 140 ms while the root reports no focus.
 */
package com.dalrotix.app.ui.screens

import android.view.View

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

import com.dalrotix.app.util.StreamSource

import kotlinx.coroutines.delay

internal suspend fun restoreTvFocus(
    isOverlayActive: Boolean,
    wasOverlayActive: MutableState<Boolean>,
    localView: View,
    canResumeImmediately: Boolean,
    hasFocusedInitialTarget: MutableState<Boolean>,
    resumeButtonFocusRequester: FocusRequester,
    filteredStreams: List<StreamSource>,
    lastFocusedStreamIndex: MutableIntState,
    streamsRowState: LazyListState,
    firstStreamFocusRequester: FocusRequester,
    streamFocusRequesters: Map<Int, FocusRequester>,
    hasFocusedWarning: MutableState<Boolean>,
    warningFocusRequester: FocusRequester,
    isResolvingStreams: Boolean,
    availableStreams: List<StreamSource>,
    hasHistory: Boolean,
    backButtonFocusRequester: FocusRequester,
    rootHasFocus: MutableState<Boolean>,
) {
    if (isOverlayActive) {
        wasOverlayActive.value = true
        return
    }
    // Clearing the flag here means each overlay close forces exactly one restore, not every later
    // call.
    val didRestoreOnOverlayExit = wasOverlayActive.value
    if (didRestoreOnOverlayExit) {
        wasOverlayActive.value = false
    }

    // Asks the host View for focus first, so that Compose focus requesters can then take it.
    // Failures of that step are ignored.
    val requestFocusNow: () -> Unit = {
        runCatching {
            if (!localView.hasFocus()) {
                localView.requestFocus()
            }
        }

        try {
            when {
                // The resume button wins only on the first pass; once hasFocusedInitialTarget is
                // set, later calls fall through to the streams.
                canResumeImmediately && !hasFocusedInitialTarget.value -> {
                    resumeButtonFocusRequester.requestFocus()
                    hasFocusedInitialTarget.value = true
                }
                filteredStreams.isNotEmpty() -> {
                    // Example: a remembered index of 7 with 3 streams clamps to 2, and -1 clamps
                    // to 0.
                    val clampedIndex = lastFocusedStreamIndex.intValue.coerceIn(0, filteredStreams.lastIndex)
                    val target = if (clampedIndex != 0) {
                        // Falls back to the first stream when the map has no requester for that
                        // index.
                        streamFocusRequesters[clampedIndex] ?: firstStreamFocusRequester
                    } else {
                        firstStreamFocusRequester
                    }
                    target.requestFocus()
                    hasFocusedInitialTarget.value = true
                }
                filteredStreams.isEmpty() && !isResolvingStreams -> {
                    warningFocusRequester.requestFocus()
                    hasFocusedWarning.value = true
                }
                // Reached only when filteredStreams is empty and streams are still resolving; if
                // availableStreams is non-empty here, no focus request is made.
                isResolvingStreams && availableStreams.isEmpty() -> {
                    if (hasHistory) resumeButtonFocusRequester.requestFocus() else backButtonFocusRequester.requestFocus()
                }
            }
        } catch (e: Exception) {
            // Focus requests are best effort.
        }
    }

    // Nothing to do when focus already rests on the expected target.
    val hasAnyFocus = rootHasFocus.value
    // Stable means not just leaving an overlay, any pending resume focus already done, either a
    // stream already focused or an empty list that is resolving or already showed the warning, and
    // the root currently holds focus.
    val alreadyHasStableTarget =
        !didRestoreOnOverlayExit &&
            (!canResumeImmediately || hasFocusedInitialTarget.value) &&
            (
                (filteredStreams.isNotEmpty() && hasFocusedInitialTarget.value) ||
                    (filteredStreams.isEmpty() && (isResolvingStreams || hasFocusedWarning.value))
                ) &&
            hasAnyFocus

    if (!alreadyHasStableTarget) {
        // Waits one frame so that layout and focus requesters are in place before scrolling or
        // requesting focus.
        withFrameNanos { }

        if (filteredStreams.isNotEmpty()) {
            val clampedIndex = lastFocusedStreamIndex.intValue
                .coerceIn(0, filteredStreams.lastIndex)
            runCatching {
                // Scrolls only when the target stream is not among the visible items; any scroll
                // failure is swallowed.
                val visibleIndex = streamsRowState.layoutInfo.visibleItemsInfo.any { it.index == clampedIndex }
                if (!visibleIndex) {
                    streamsRowState.scrollToItem(clampedIndex)
                }
            }
        }

        requestFocusNow()
        // The staggered retries cover targets that are not yet attached on the first attempt; each
        // retry runs only while the root still lacks focus.
        delay(75)
        if (!rootHasFocus.value) {
            requestFocusNow()
        }
        delay(140)
        if (!rootHasFocus.value) {
            requestFocusNow()
        }
    }
}
