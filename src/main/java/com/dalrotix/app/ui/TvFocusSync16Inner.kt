/*
 * Moves D-pad focus once on a carousel root screen while search is hidden. It first asks the
 * content registry to take focus. Only if that returns false and the top bar is shown does it
 * focus a top-bar requester: the current tab's, or HOME's if the current tab has none. Every other
 * case goes to tryRecoverTvFocusSync with the full state and a trailing false.
 */
package com.dalrotix.app.ui

import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.util.TvContentFocusRegistry

/** نقل التركيز إلى المحتوى أو إلى الشريط العلوي للتلفاز، وإلا استعادته (TV D-pad). */
internal suspend fun tvFocusSync16Inner(
    isCarouselRootScreen: Boolean,
    contentFocusRegistry: TvContentFocusRegistry,
    showTvTopBar: Boolean,
    tvTopBarFocusRequesters: Map<AppNavTab, FocusRequester>,
    showSearchScreen: androidx.compose.runtime.MutableState<Boolean>,
    currentTab: androidx.compose.runtime.MutableState<AppNavTab>,
    isForegroundOverlayActive: Boolean,
    isSubpageOpen: Boolean,
    nonCarouselEntryFocusRequester: FocusRequester,
    tvSearchFocusRequester: FocusRequester,
    isTvDpadMode: androidx.compose.runtime.MutableState<Boolean>,
    isLiveTvFullScreen: androidx.compose.runtime.MutableState<Boolean>,
    showAddPlaylistDialog: androidx.compose.runtime.MutableState<Boolean>,
    isSeriesDetailOpen: androidx.compose.runtime.MutableState<Boolean>,
) {
    // An open search screen blocks this branch even on a carousel root, so search focus is routed
    // to tryRecoverTvFocusSync instead.
    if (isCarouselRootScreen && !showSearchScreen.value) {
        // The Boolean result decides the fallback below; this call passes false, 8 and 35L, unlike
        // the other call sites.
        val ok = contentFocusRegistry.requestFocusIntoContentWithRetry(
            false,
            8,
            35L,
        )
        // The fallback runs only when content refused focus; if the top bar is hidden, nothing
        // more is tried.
        if (!ok &&
            showTvTopBar
        ) {
            // If neither tab has a requester, the safe call does nothing; runCatching swallows any
            // exception from requestFocus.
            runCatching {
                (
                    tvTopBarFocusRequesters[currentTab.value]
                        ?: tvTopBarFocusRequesters[AppNavTab.HOME]
                    )
                    ?.requestFocus()
            }
        }
    } else {
        tryRecoverTvFocusSync(
            isForegroundOverlayActive,
            isCarouselRootScreen,
            contentFocusRegistry,
            isSubpageOpen,
            nonCarouselEntryFocusRequester,
            showTvTopBar,
            tvSearchFocusRequester,
            tvTopBarFocusRequesters,
            isTvDpadMode,
            isLiveTvFullScreen,
            showAddPlaylistDialog,
            showSearchScreen,
            isSeriesDetailOpen,
            currentTab,
            false,
        )
    }
}
