package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.dalrotix.app.util.StremioTvSlotConfig
import com.dalrotix.app.util.TvHorizontalCardWindow

// A slot-managed card is focused when its row is focused and the row's selected
// index is this slot; other cards fall back to their own focus state.
private fun seriesSlotFocused(
    isScreenActive: Boolean,
    slotIndex: Int,
    slotConfig: StremioTvSlotConfig,
    isFocused: MutableState<Boolean>,
): Boolean = when {
    // An inactive screen never reports focus, even when the stored focus state is true.
    !isScreenActive -> false
    // A negative slot index means the card is outside slot management.
    slotIndex >= 0 && slotConfig.enabled ->
        slotConfig.rowTracker.isRowFocused.value &&
            slotIndex == slotConfig.rowTracker.selectedIndex.intValue
    else -> isFocused.value
}

// Cards without a row window are always treated as near the visible range.
private fun seriesCardNearVisible(
    isScreenActive: Boolean,
    slotIndex: Int,
    rowWindow: TvHorizontalCardWindow?,
): Boolean {
    // An inactive screen counts as near visible here, while the focus check reports false for it.
    if (!isScreenActive || slotIndex < 0 || rowWindow == null) return true
    return rowWindow.isIndexNearVisible(slotIndex)
}

/**
 * Writes each focus change straight into this state.
 */
private fun MutableState<Boolean>.toSeriesFocusChangedHandler(): (Boolean) -> Unit =
    { value = it }

private fun MutableState<Boolean>.toSeriesFocusChangedSubHandler(): (Boolean) -> Unit =
    { value = it }
