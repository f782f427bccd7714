/*
 * Deletes every history entry one by one, after reading the full list first.
 */
package com.dalrotix.app.ui.viewmodel

suspend fun DalroTixViewModel.clearHistoryIo() {
    db.historyDao().getAllHistory().forEach { entry ->
        db.historyDao().deleteHistoryById(entry.id)
    }
}
