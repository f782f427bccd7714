package com.dalrotix.app.util

import androidx.compose.foundation.lazy.LazyListState

/**
 * Rows of the outer vertical list that are on screen, read from its [LazyListState] (snapshot
 * state, so derivedStateOf readers follow scrolling).
 */
class TvVerticalViewportWindow(private val listState: LazyListState) {
    /** True when [index] lies within [neighborRows] rows of the visible ones. */
    fun isIndexWithinNeighbors(index: Int, neighborRows: Int): Boolean {
        val visible = listState.layoutInfo.visibleItemsInfo
        val first = visible.firstOrNull()?.index ?: listState.firstVisibleItemIndex
        val last = visible.lastOrNull()?.index ?: first
        return index in (first - neighborRows)..(last + neighborRows)
    }
}

/**
 * Cards of one horizontal row that are on screen or about to be: one card before the first
 * visible and two after the last.
 */
class TvHorizontalCardWindow(
    private val listState: LazyListState,
    private val rowTracker: StremioRowFocusTracker,
) {
    val firstVisibleItemIndex: Int get() = listState.firstVisibleItemIndex
    val visibleItemsCount: Int get() = listState.layoutInfo.visibleItemsInfo.size
    val prefetchStartIndex: Int get() = (firstVisibleItemIndex - 1).coerceAtLeast(0)

    /** The row's selected card. */
    val activeIndex: Int get() = rowTracker.selectedIndex.intValue

    fun isIndexNearVisible(index: Int): Boolean =
        index >= prefetchStartIndex && index <= firstVisibleItemIndex + visibleItemsCount + 1
}
