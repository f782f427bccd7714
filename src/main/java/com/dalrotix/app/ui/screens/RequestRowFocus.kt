/*
 * In TV mode, with no overlay, a non-empty movie list, the row marked focused and the sidebar
 * unfocused or no registry given, focuses the row's active slot.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.util.StremioTvSlotConfig
import com.dalrotix.app.util.TvContentFocusRegistry

import kotlinx.coroutines.yield

suspend fun requestRowFocus(overlayActive: Boolean, movies: List<MovieItem>, rowSlotConfig: StremioTvSlotConfig, focusRegistry: TvContentFocusRegistry?, isTvMode: MutableState<Boolean>) {
    if (isTvMode.value && !overlayActive) {
        if (!movies.isEmpty()) {
            if (rowSlotConfig.rowTracker.isRowFocused.value) {
                if (focusRegistry == null || !focusRegistry.isSidebarFocused) {
                    // Yields once before requesting focus; a null requester is skipped, and any
                    // exception from requestFocus is swallowed by runCatching.
                    yield()
                    runCatching { rowSlotConfig.rowTracker.activeSlotFocusRequester?.requestFocus() }
                }
            }
        }
    }
}
