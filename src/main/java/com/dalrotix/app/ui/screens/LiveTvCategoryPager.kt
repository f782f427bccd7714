/*
 * Raises the overlay category page limit in steps of 60 as the category list is scrolled toward
 * its end, but only while full screen and the dual panel are both open; the suspend call runs
 * until its coroutine is cancelled.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.collectLatest

internal suspend fun liveTvCategoryPager(
    isFullScreen: MutableState<Boolean>,
    isDualPanelOpen: MutableState<Boolean>,
    categoriesListState: LazyListState,
    categories: List<String>,
    overlayCategoryPageLimit: MutableIntState
) {
    if (!isFullScreen.value || !isDualPanelOpen.value) return
    snapshotFlow {
        // An empty layout yields -1, which never meets the threshold because the threshold is
        // clamped to at least 0.
        categoriesListState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
    }.collectLatest { lastIndex ->
        if (categories.isNotEmpty()) {
            val limit = overlayCategoryPageLimit.intValue
            // Grow the page once the last visible item comes within 12 of the current limit
            if (limit < categories.size && lastIndex >= (limit - 12).coerceAtLeast(0)) {
                overlayCategoryPageLimit.intValue =
                    (limit + 60).coerceAtMost(categories.size)
            }
        }
    }
}
