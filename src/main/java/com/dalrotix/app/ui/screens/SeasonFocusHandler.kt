/*
 * Mirrors a season row's focus into shared state and, when focus lands on a season other than the
 * selected one, selects it.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

// ============================================
// SEASON COLUMN
// ============================================

/** Focus-change callback for the season at [index]. */
class SeasonFocusHandler(
    private val selectedSeasonIndex: Int,
    private val index: Int,
    private val onSelectSeason: (Int) -> Unit,
    private val isSeasonFocused: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(hasFocus: Boolean) {
        isSeasonFocused.value = hasFocus
        // Compares against the index captured at construction, so focusing the already-selected
        // season makes no selection call.
        if (hasFocus && selectedSeasonIndex != index) onSelectSeason(index)
    }
}
