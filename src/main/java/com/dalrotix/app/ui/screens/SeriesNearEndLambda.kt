/*
 * Decides whether a series row should load more. In TV mode it returns false unless this row has
 * focus; otherwise it is true once a row of at least 10 items shows one of its last four.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.dalrotix.app.util.StremioTvSlotConfig

private class SeriesNearEndLambda(
    private val config: StremioTvSlotConfig,
    private val listState: LazyListState,
    private val isTvMode: MutableState<Boolean>,
) : () -> Boolean {
    override fun invoke(): Boolean {
    if (isTvMode.value && !config.rowTracker.isRowFocused.value) return false
    val info = listState.layoutInfo
    val total = info.totalItemsCount
    // Example: with 12 items, last visible index 8 gives 8 >= 8, so true. If nothing is visible,
    // the index defaults to 0.
    val lastVisible = info.visibleItemsInfo.lastOrNull()?.index ?: 0
    return total >= 10 && lastVisible >= total - 4
}


}
