/*
 * Restores focus once, on the first call after the foreground overlay goes away.
 * wasForegroundOverlayActive carries the state between calls: calls made while the overlay is
 * active set it, and the first inactive call clears it and carries on. Restoring is skipped
 * outside D-pad mode and while movie details, series detail or full-screen live TV is showing.
 * Otherwise a carousel root gets content focus with the top-bar fallback, and the search screen
 * gets its entry requester one frame later.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.util.TvContentFocusRegistry

/** استعادة التركيز بعد إغلاق الطبقة الأمامية (TV D-pad). */
internal suspend fun tvFocusSync17(
    isForegroundOverlayActive: Boolean,
    isCarouselRootScreen: Boolean,
    contentFocusRegistry: TvContentFocusRegistry,
    showTvTopBar: Boolean,
    tvTopBarFocusRequesters: Map<AppNavTab, FocusRequester>,
    nonCarouselEntryFocusRequester: FocusRequester,
    wasForegroundOverlayActive: androidx.compose.runtime.MutableState<Boolean>,
    isTvDpadMode: androidx.compose.runtime.MutableState<Boolean>,
    selectedMovieForDetails: androidx.compose.runtime.MutableState<MovieItem?>,
    isSeriesDetailOpen: androidx.compose.runtime.MutableState<Boolean>,
    isLiveTvFullScreen: androidx.compose.runtime.MutableState<Boolean>,
    currentTab: androidx.compose.runtime.MutableState<AppNavTab>,
    showSearchScreen: androidx.compose.runtime.MutableState<Boolean>,
) {
    // While the overlay is up, only the flag is recorded and no focus is touched.
    if (isForegroundOverlayActive) {
        wasForegroundOverlayActive.value = true
        return
    }
    // The overlay is inactive and was not active before, so there is nothing to restore.
    if (!wasForegroundOverlayActive.value) {
        return
    }
    // The flag is cleared before the mode and screen checks, so an early return below still uses
    // up the restore. For example, if the overlay closes while series detail is open, no restore
    // happens at all.
    wasForegroundOverlayActive.value = false
    if (!isTvDpadMode.value) return
    if (selectedMovieForDetails.value != null) return
    if (isSeriesDetailOpen.value) return
    if (isLiveTvFullScreen.value) return
    if (isCarouselRootScreen) {
        // Passes true, 14 and 45L, unlike the other call sites.
        val entered = contentFocusRegistry.requestFocusIntoContentWithRetry(
            true,
            14,
            45L,
        )
        if (!entered &&
            showTvTopBar
        ) {
            runCatching {
                (
                    tvTopBarFocusRequesters[currentTab.value]
                        ?: tvTopBarFocusRequesters[AppNavTab.HOME]
                    )
                    ?.requestFocus()
            }
        }
    } else if (showSearchScreen.value) {
        // Suspends until the next frame before requesting focus. Screens that are neither a
        // carousel root nor search get no focus move.
        withFrameNanos { }
        runCatching { nonCarouselEntryFocusRequester.requestFocus() }
    }
}
