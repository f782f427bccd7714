package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.HistoryItem

/**
 * Has no state, and each call passes index and item straight to historyItemAction.
 */
class HistoryItemAction : (Int, HistoryItem) -> Unit {
    override fun invoke(index: Int, item: HistoryItem) {
        historyItemAction(index, item)
    }
}
