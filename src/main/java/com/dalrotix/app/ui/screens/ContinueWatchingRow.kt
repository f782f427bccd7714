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
import com.dalrotix.app.util.localTvHorizontalCardWindow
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
    historyPostersState: MutableState<Map<String, String?>>,
    continueCoroutineScope: CoroutineScope,
    tvActionHistoryItemState: MutableState<HistoryItem?>,
    onOpenContinueWatching: ((HistoryItem) -> Unit)?,
    onPlay: (String, String, ContentType) -> Unit,
    onRemoveHistory: ((HistoryItem) -> Unit)?,
    isDpadModeState: MutableState<Boolean>,
) {
    val tvHorizontalWindow = localTvHorizontalCardWindow.current
    val isDpadMode = isDpadModeState.value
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
        // The key pairs the id with the position so repeated ids in history still get unique keys;
        // a card's remembered state resets when its position changes.
        itemsIndexed(
            items = history,
            key = { index, item -> "${item.id}_$index" },
        ) { _, item ->
            var isFocused by remember { mutableStateOf(false) }
            var focusJob by remember { mutableStateOf<Job?>(null) }
            var showDelete by remember { mutableStateOf(false) }
            // Keyed on item.id so the derived check is rebuilt if this slot shows a different
            // entry; it only triggers recomposition when the match flips.
            val isSelected by remember(item.id) {
                derivedStateOf { selectedContinueWatchingIdState.value == item.id }
            }
            // Prefer the poster already resolved for this history entry
            val displayCover = historyPostersState.value[item.id] ?: item.cover

            ContinueWatchingCard(
                item = item.copy(cover = displayCover),
                cardWidth = continueCardWidth,
                uiWindow = tvHorizontalWindow,
                isDpadMode = isDpadModeState.value,
                isFocusableEnabled = true,
                showDelete = onRemoveHistory != null && showDelete,
                isFocused = isFocused || isSelected,
                onFocusChanged = { focused ->
                    isFocused = focused
                    focusJob?.cancel()
                    focusJob = if (focused) {
                        // Any earlier pending write is cancelled first, so a card that lost focus
                        // before its job ran cannot overwrite the selection.
                        continueCoroutineScope.launch {
                            selectedContinueWatchingIdState.value = item.id
                        }
                    } else {
                        // Losing focus leaves the selected id unchanged, so the last focused card
                        // keeps its highlight through isSelected.
                        null
                    }
                    if (!focused) showDelete = false
                },
                onDelete = { onRemoveHistory?.invoke(item) },
                onPlay = {
                    tvActionHistoryItemState.value = null
                    val openContinue = onOpenContinueWatching
                    if (openContinue != null) {
                        // When supplied, this handler takes precedence and the direct onPlay below
                        // is never called.
                        openContinue(item)
                    } else {
                        onPlay(item.id, item.streamId, item.contentType)
                    }
                },
                onDeepPress = {
                    if (isDpadModeState.value) {
                        // In D-pad mode a deep press hands the item to the TV action state instead
                        // of revealing delete.
                        tvActionHistoryItemState.value = item
                    } else {
                        // The delete button hides again on focus loss and is shown only when
                        // onRemoveHistory is set.
                        showDelete = true
                    }
                }
            )
        }
    }
}
