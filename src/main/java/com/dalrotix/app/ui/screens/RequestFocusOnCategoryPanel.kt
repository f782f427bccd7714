package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

internal suspend fun requestFocusOnCategoryPanel(
    neededCatLimit: Int,
    categoriesListState: LazyListState,
    catIdx: Int,
    categoryItemFocusRequesters: HashMap<Int, FocusRequester>,
    categoryPanelFocusRequester: FocusRequester,
    overlayCategoryPageLimit: MutableIntState,
) {
    // Only write state if the limit actually needs to grow.
    if (overlayCategoryPageLimit.intValue < neededCatLimit) {
        overlayCategoryPageLimit.intValue = neededCatLimit
        // Wait one frame so items up to the new limit are composed before scrolling.
        withFrameNanos { }
    }
    // Scroll the category LazyListState so the target item is in composition and
    // has a focus requester attached.
    try { categoriesListState.scrollToItem(catIdx) } catch (_: Exception) {}
    withFrameNanos { } // ensures categoryItemFocusRequesters[catIdx] is populated after scroll
    // The fallback order is the target item, then the first visible item, then the lowest-indexed
    // registered item, then the panel itself.
    val focusRequester = categoryItemFocusRequesters[catIdx]
        ?: categoryItemFocusRequesters[categoriesListState.firstVisibleItemIndex]
        ?: categoryItemFocusRequesters.minByOrNull { it.key }?.value
        ?: categoryPanelFocusRequester
    // If focus fails, the request is silently dropped.
    try { focusRequester.requestFocus() } catch (_: Exception) {}
}
