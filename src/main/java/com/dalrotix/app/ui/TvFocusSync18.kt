/*
 * Handles focus when the search screen opens or closes, using wasSearchScreenOpen to remember
 * between calls that search was shown. While search is open, each call sets that flag. In D-pad
 * mode with no overlay, it also focuses the search entry requester after one frame plus 40 ms. The
 * first call after search closes clears the flag. It then sends focus into content, falling back
 * to the current or HOME top-bar tab, but only in D-pad mode, with no overlay, no series detail,
 * no full-screen live TV and on a carousel root.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.util.TvContentFocusRegistry
import kotlinx.coroutines.delay

/** ضبط التركيز عند فتح شاشة البحث أو إغلاقها (TV D-pad). */
internal suspend fun tvFocusSync18(
    isForegroundOverlayActive: Boolean,
    nonCarouselEntryFocusRequester: FocusRequester,
    isCarouselRootScreen: Boolean,
    contentFocusRegistry: TvContentFocusRegistry,
    showTvTopBar: Boolean,
    tvTopBarFocusRequesters: Map<AppNavTab, FocusRequester>,
    showSearchScreen: androidx.compose.runtime.MutableState<Boolean>,
    wasSearchScreenOpen: androidx.compose.runtime.MutableState<Boolean>,
    isTvDpadMode: androidx.compose.runtime.MutableState<Boolean>,
    isSeriesDetailOpen: androidx.compose.runtime.MutableState<Boolean>,
    isLiveTvFullScreen: androidx.compose.runtime.MutableState<Boolean>,
    currentTab: androidx.compose.runtime.MutableState<AppNavTab>,
) {
    // The focus request repeats on every call while search stays open, not only on the call that
    // opens it.
    if (showSearchScreen.value) {
        wasSearchScreenOpen.value = true
        if (isTvDpadMode.value &&
            !isForegroundOverlayActive
        ) {
            withFrameNanos { }
            delay(40L)
            runCatching { nonCarouselEntryFocusRequester.requestFocus() }
        }
        return
    }
    if (!wasSearchScreenOpen.value) return
    // The flag is cleared before the guards. So if search closes under an overlay or off a
    // carousel root, nothing is restored later.
    wasSearchScreenOpen.value = false
    if (!isTvDpadMode.value) return
    if (isForegroundOverlayActive) return
    if (isSeriesDetailOpen.value) return
    if (isLiveTvFullScreen.value) return
    // Screens that are not a carousel root get no focus move after search closes.
    if (!isCarouselRootScreen) return
    val entered = contentFocusRegistry.requestFocusIntoContentWithRetry(
        false,
        16,
        45L,
    )
    // The top-bar fallback applies only if content refused focus and the bar is visible;
    // runCatching swallows requestFocus exceptions.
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
}
