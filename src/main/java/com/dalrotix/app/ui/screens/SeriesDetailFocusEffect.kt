/*
 * Runs one pass of focus setup for the series detail screen, moving state, scroll and focus
 * through one path. While an overlay is active it only records that fact. Otherwise it picks a
 * target episode, stores it in the shared focus state and scrolls both columns. It then requests
 * focus through a fixed priority chain, but only when focus is not already placed, or when an
 * overlay has just closed. rootHasFocus is written outside this function and decides whether the
 * two delayed retries run.
 */
package com.dalrotix.app.ui.screens

import android.view.View
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.SeasonItem
import kotlinx.coroutines.delay

// ============================================
// SERIES DETAIL FOCUS HANDLING
// ============================================

/**
 * LaunchedEffect body: focus initialization, scroll, delayed retries.
 */
internal suspend fun seriesDetailFocusEffect(
    isOverlayActive: Boolean,
    episodes: List<EpisodeItem>,
    initialFocusedEpisodeId: String?,
    episodesColumnState: LazyListState,
    seasons: List<SeasonItem>,
    selectedSeasonIndex: Int,
    seasonsColumnState: LazyListState,
    wasOverlayActive: MutableState<Boolean>,
    lastFocusedEpisodeIndex: MutableState<Int>,
    focusedEpisode: MutableState<EpisodeItem?>,
    hasInitializedFocus: MutableState<Boolean>,
    rootHasFocus: MutableState<Boolean>,
    localView: View,
    isResumePartial: Boolean,
    resumeEpisode: EpisodeItem?,
    resumeFocusRequester: FocusRequester,
    firstEpisodeFocusRequester: FocusRequester,
    episodeFocusRequesters: Map<Int, FocusRequester>,
    firstSeasonFocusRequester: FocusRequester,
    seasonFocusRequesters: Map<Int, FocusRequester>,
    backButtonFocusRequester: FocusRequester
) {
    // While an overlay is up, nothing is scrolled or focused. The flag makes the next pass restore
    // focus even if focus was set up earlier.
    if (isOverlayActive) {
        wasOverlayActive.value = true
        return
    }
    // The flag is read and then cleared, so only the first pass after the overlay closes forces a
    // refocus.
    val overlayJustClosed = wasOverlayActive.value
    if (overlayJustClosed) wasOverlayActive.value = false

    // Prefers the episode whose id matches initialFocusedEpisodeId. Otherwise it clamps the
    // remembered index, so remembered 7 with 5 episodes gives 4. With no episodes the value is 0.
    val targetIndex: Int = if (episodes.isNotEmpty()) {
        val idx = if (initialFocusedEpisodeId != null) {
            episodes.indexOfFirst { it.id == initialFocusedEpisodeId }
        } else -1
        if (idx >= 0) idx else lastFocusedEpisodeIndex.value.coerceIn(0, episodes.lastIndex)
    } else 0

    if (episodes.isNotEmpty() && targetIndex >= 0 && targetIndex < episodes.size) {
        lastFocusedEpisodeIndex.value = targetIndex
        focusedEpisode.value = episodes[targetIndex]
        // Index 0 is not scrolled to. Scroll failures are swallowed so that focus setup still
        // runs.
        if (targetIndex > 0) try { episodesColumnState.scrollToItem(targetIndex) } catch (_: Exception) {}
    }
    // The season column scrolls only when the selected index is valid for the current list.
    if (seasons.isNotEmpty() && selectedSeasonIndex in 0..seasons.lastIndex) {
        try { seasonsColumnState.scrollToItem(selectedSeasonIndex) } catch (_: Exception) {}
    }
    // Skips every focus request when focus was already set up and the screen still holds it,
    // unless an overlay just closed.
    if (!overlayJustClosed && hasInitializedFocus.value && rootHasFocus.value) return

    // Suspends until the next frame before requesting focus, which gives newly composed items a
    // chance to attach their requesters.
    withFrameNanos { }
    // Returns false only when a request throws. The first matching case wins: resume (partial,
    // with no explicit episode id), then the target episode, then the selected season, then
    // resume, then the back button.
    fun requestTargetFocus(): Boolean {
        return try {
            // Focuses the host view first. A failure here is ignored and does not stop the chain.
            try { localView.requestFocus() } catch (_: Exception) {}
            when {
                isResumePartial && resumeEpisode != null && initialFocusedEpisodeId == null -> {
                    resumeFocusRequester.requestFocus()
                    hasInitializedFocus.value = true
                }
                initialFocusedEpisodeId != null && episodes.isNotEmpty() -> {
                    // A missing map entry falls back to the first episode, so target 3 with no
                    // requester for 3 focuses episode 0.
                    val req = if (targetIndex != 0) episodeFocusRequesters[targetIndex] else null
                    ( req ?: firstEpisodeFocusRequester ).requestFocus()
                    hasInitializedFocus.value = true
                }
                episodes.isNotEmpty() -> {
                    val req = if (targetIndex != 0) episodeFocusRequesters[targetIndex] else null
                    ( req ?: firstEpisodeFocusRequester ).requestFocus()
                    hasInitializedFocus.value = true
                }
                seasons.isNotEmpty() -> {
                    val req = if (selectedSeasonIndex != 0) seasonFocusRequesters[selectedSeasonIndex] else null
                    ( req ?: firstSeasonFocusRequester ).requestFocus()
                    hasInitializedFocus.value = true
                }
                // Only the back-button fallback leaves hasInitializedFocus false, so a later pass
                // tries again.
                resumeEpisode != null -> { resumeFocusRequester.requestFocus(); hasInitializedFocus.value = true }
                else -> backButtonFocusRequester.requestFocus()
            }
            true
        } catch (_: Throwable) { false }
    }

    // Makes up to three attempts: at once, at 75 ms and at 215 ms. Each later attempt runs only
    // while rootHasFocus is still false.
    requestTargetFocus()
    delay(75L)
    if (!rootHasFocus.value) requestTargetFocus()
    delay(140L)
    if (!rootHasFocus.value) requestTargetFocus()
}
