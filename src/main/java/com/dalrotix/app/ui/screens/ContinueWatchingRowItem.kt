/*
 * Supplies the Continue Watching row for a lazy list by wrapping HomeScreenContinueWatching in
 * TvOnDemandVerticalCarouselGate with a fixed title and a 216 dp placeholder height. Every state
 * holder and callback is passed straight through, so the history list, poster map, selected TV
 * action item and coroutine scope stay owned by the caller.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.util.TvOnDemandVerticalCarouselGate
import kotlinx.coroutines.CoroutineScope

internal class ContinueWatchingRowItem(
    private val continueRowIndex: Int,
    private val isDpadMode: MutableState<Boolean>,
    private val trailingRowEndPadding: Dp,
    private val history: List<HistoryItem>,
    private val onOpenContinueWatching: (HistoryItem) -> Unit,
    private val onPlay: (url: String, title: String, type: ContentType) -> Unit,
    private val historyPosters: MutableState<Map<String, String>>,
    private val continueCoroutineScope: CoroutineScope,
    private val tvActionHistoryItem: MutableState<HistoryItem?>,
    private val onRemoveHistory: (HistoryItem) -> Unit
) {
    @Composable
    fun LazyItemScope.Render() {
        TvOnDemandVerticalCarouselGate(
            rowIndex = continueRowIndex,
            title = "Continue Assistindo",
            placeholderHeight = 216.dp
        ) {
            // The row receives the MutableState holders themselves rather than their values, so
            // writes made inside the row update state that the caller reads.
            HomeScreenContinueWatching(
                isDpadMode = isDpadMode,
                trailingRowEndPadding = trailingRowEndPadding,
                history = history,
                onOpenContinueWatching = onOpenContinueWatching,
                onPlay = onPlay,
                historyPosters = historyPosters,
                continueCoroutineScope = continueCoroutineScope,
                tvActionHistoryItem = tvActionHistoryItem,
                onRemoveHistory = onRemoveHistory
            )
        }
    }
}
