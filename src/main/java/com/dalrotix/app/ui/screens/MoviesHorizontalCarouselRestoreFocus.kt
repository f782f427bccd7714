/*
 * Returns TV focus to the row's active slot when the carousel remounts, unless TV mode is off, no
 * restore is asked, the row is empty, an overlay shows or the sidebar is focused.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.util.StremioTvSlotConfig
import com.dalrotix.app.util.TvContentFocusRegistry
import kotlinx.coroutines.yield

/** Restore focus to the last active slot when the carousel remounts. */
internal suspend fun restoreCarouselFocus(
    restoreFocusOnMount: Boolean,
    movies: List<MovieItem>,
    isOverlayActive: Boolean,
    contentFocusRegistry: TvContentFocusRegistry?,
    rowConfig: StremioTvSlotConfig,
    onFocusRestored: () -> Unit,
    isTvModeState: MutableState<Boolean>,
) {
    if (!isTvModeState.value) return
    if (!restoreFocusOnMount || movies.isEmpty() || isOverlayActive) return
    if (contentFocusRegistry?.isSidebarFocused == true) return
    yield()
    // A requester that is absent or throws is ignored, and onFocusRestored still runs.
    runCatching { rowConfig.rowTracker.activeSlotFocusRequester?.requestFocus() }
    onFocusRestored()
}
