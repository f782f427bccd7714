/*
 * Suspends for 25 milliseconds, then animates the series list back to its first item, so it must
 * run in a coroutine.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.delay

private suspend fun scrollToSeriesTop(
    seriesLazyListState: LazyListState,
) {
    delay(25)
    seriesLazyListState.animateScrollToItem(0)
}
