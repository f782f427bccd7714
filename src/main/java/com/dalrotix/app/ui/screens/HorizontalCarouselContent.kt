/*
 * Packages the continue-watching carousel's inputs as one LazyListScope function, so the lazy list
 * can take them as a single argument. invoke passes each field by name to
 * horizontalCarouselContent along with the scope, renaming the open, select and remove callbacks
 * to that function's parameter names.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.util.TvHorizontalCardWindow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * The focused index, D-pad focus, hold flag and long-press job arrive as MutableState holders
 * rather than plain values, so horizontalCarouselContent reads and writes the caller's own state,
 * not a copy.
 */
class HorizontalCarouselContent(
    private val items: List<HistoryItem>,
    private val window: TvHorizontalCardWindow,
    private val cardWidth: Dp,
    private val focusedIndex: MutableState<Int?>,
    private val onOpen: (HistoryItem) -> Unit,
    private val onSelect: (Int, HistoryItem, Boolean) -> Unit,
    private val dpadFocused: MutableState<Boolean>,
    private val isHolding: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val longPressJob: MutableState<Job?>,
    private val onRemove: (HistoryItem) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        horizontalCarouselContent(
            items = items,
            window = window,
            cardWidth = cardWidth,
            focusedIndexDelegate = focusedIndex,
            onOpenContinueItem = onOpen,
            onSelectItem = onSelect,
            dpadFocusedDelegate = dpadFocused,
            isHoldingDelegate = isHolding,
            coroutineScope = coroutineScope,
            longPressJobDelegate = longPressJob,
            onRemoveFromHomeHistory = onRemove,
            listScope = listScope,
        )
    }
}
