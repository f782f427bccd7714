/*
 * Suspends to put focus back on the row's active slot, only in TV mode with no overlay shown, a
 * non-empty list, the row focused and the sidebar not focused.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.util.StremioTvSlotConfig
import com.dalrotix.app.util.TvContentFocusRegistry
import kotlinx.coroutines.yield

private suspend fun requestSlotFocusIfNeeded(
    overlayVisible: Boolean,
    seriesList: List<SeriesItem>,
    rowSlotConfig: StremioTvSlotConfig,
    tvFocusRegistry: TvContentFocusRegistry?,
    isTvMode: MutableState<Boolean>
) {
    if (!isTvMode.value) return
    if (overlayVisible || seriesList.isEmpty()) return
    if (!rowSlotConfig.rowTracker.isRowFocused.value) return
    if (tvFocusRegistry?.isSidebarFocused == true) return
    // Yields once so other queued work runs first, giving the slot a chance to attach before focus
    // is requested.
    yield()
    // Focus requests may fail if the slot is not attached yet; ignore silently
    runCatching { rowSlotConfig.rowTracker.activeSlotFocusRequester?.requestFocus() }
}
