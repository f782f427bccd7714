package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.HistoryItem

/** Returns every shown Continue-Watching row. Live-TV items are
 * never shown. Live-TV rows and any row whose URL contains the
 * "***" placeholder are deleted before the history is read again. */
internal suspend fun DalroTixViewModel.loadAllHistory(): List<HistoryItem> {
    db.historyDao().getAllHistory()
        .filter { it.streamUrl.contains("***") || it.type == ContentType.LIVE }
        .forEach { row ->
            db.historyDao().deleteHistoryById(row.id)
            // This also removes non-live rows sharing a matched row's stream URL.
            db.historyDao().deleteHistoryByStreamUrl(row.streamUrl)
        }
    // The LIVE filter stays, so a LIVE row is never returned.
    return db.historyDao().getAllHistory().filter { it.type != ContentType.LIVE }
}
