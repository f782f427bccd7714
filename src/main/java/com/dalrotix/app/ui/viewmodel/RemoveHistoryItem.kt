/*
 * Deletes the item by its id, then any other history rows that share its stream URL.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.HistoryItem

suspend fun DalroTixViewModel.removeHistoryItemIo(item: HistoryItem) {
    db.historyDao().deleteHistoryById(item.id)
    db.historyDao().deleteHistoryByStreamUrl(item.streamUrl)
}
