/*
 * Requests focus for the row's active slot when allowed, yielding once first so the request
 * follows pending work.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.model.DynamicFeaturedState
import com.dalrotix.app.util.StremioTvSlotConfig
import com.dalrotix.app.util.TvContentFocusRegistry
import kotlinx.coroutines.yield

internal suspend fun requestRowFocus(
    overlayActive: Boolean,
    state: DynamicFeaturedState,
    rowSlotConfig: StremioTvSlotConfig,
    focusRegistry: TvContentFocusRegistry?,
    isTvMode: MutableState<Boolean>,
) {
    // Bail out outside TV mode, under an overlay, with no items, or if the row lacks focus.
    if (
        !isTvMode.value || overlayActive || state.items.isEmpty() ||
        !rowSlotConfig.rowTracker.isRowFocused.value
    ) {
        return
    }
    if (focusRegistry?.isSidebarFocused == true) return
    yield()
    // Any exception from requestFocus is discarded, and a null requester is skipped.
    runCatching {
        rowSlotConfig.rowTracker.activeSlotFocusRequester?.requestFocus()
    }
}
