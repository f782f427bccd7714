package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.HistoryItem

/**
 * Has no state, and each call passes index and item straight to historyItemAction: the
 * continue-watching row's item key.
 */
class HistoryItemAction : (Int, HistoryItem) -> Any {
    override fun invoke(index: Int, item: HistoryItem): Any = historyItemAction(index, item)
}
