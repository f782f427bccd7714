/*
 * Lays out the history list as a horizontally scrolling row of continue-watching cards, with
 * spacing and padding set by phone size and D-pad mode. ContinueWatchingRow handles only the row
 * layout. Each card's content comes from ContinueWatchingItemContent, which receives the whole
 * list, the card's index and the shared mutable states (selected id, poster map, TV action item
 * and D-pad flag). historyItemAction builds a string key from an item's id and its position.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.util.LocalTvHorizontalCardWindow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Fila horizontal "Continuar assistindo" (mobile+TV).
 */
@Composable
internal fun ContinueWatchingRow(
    history: List<HistoryItem>,
    trailingRowEndPadding: Dp,
    isCompactPhone: Boolean,
    continueCardWidth: Dp,
    continueListState: LazyListState,
    selectedContinueWatchingIdState: MutableState<String?>,
    historyPostersState: MutableState<Map<String, String>>,
    continueCoroutineScope: CoroutineScope,
    tvActionHistoryItemState: MutableState<HistoryItem?>,
    onOpenContinueWatching: (HistoryItem) -> Unit,
    onPlay: (String, String, ContentType) -> Unit,
    onRemoveHistory: (HistoryItem) -> Unit,
    isDpadModeState: MutableState<Boolean>,
) {
    // Read once per composition of the row and handed to every card.
    val tvHorizontalWindow = LocalTvHorizontalCardWindow.current
    // Reading .value here makes the row recompose when D-pad mode changes, which swaps the
    // vertical padding between 8.dp and 2.dp; the cards get the state object itself.
    val isDpadMode = isDpadModeState.value
    // Compact phones get 8.dp between cards and others 12.dp, so three cards have 16.dp or 24.dp
    // of total gaps. Start padding is fixed at 16.dp, while the caller sets the end padding.
    LazyRow(
        state = continueListState,
        reverseLayout = false,
        horizontalArrangement = Arrangement.spacedBy(if (isCompactPhone) 8.dp else 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        contentPadding = PaddingValues(
            start = 16.dp,
            end = trailingRowEndPadding,
            top = if (isDpadMode) 8.dp else 2.dp,
            bottom = if (isDpadMode) 8.dp else 2.dp,
        ),
        modifier = Modifier.fillMaxWidth(),
    ) {
        // The item argument is ignored, and ContinueWatchingItemContent gets the full list plus
        // the index instead. The function it returns is then called with this item scope and the
        // index.
        itemsIndexed(
            items = history,
            key = HistoryItemAction(),
        ) { index, _ ->
            ContinueWatchingItemContent(
                history, tvHorizontalWindow, continueCardWidth, isDpadModeState, onOpenContinueWatching, onPlay,
                selectedContinueWatchingIdState, historyPostersState, continueCoroutineScope, tvActionHistoryItemState,
                onRemoveHistory,
            )(this, index)
        }
    }
}

/** Key of a continue-watching card: the id with the position, unique when an id repeats. */
internal fun historyItemAction(index: Int, item: HistoryItem): Any = "${item.id}_$index"
