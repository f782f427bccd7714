/*
 * Reads continue-watching history from the database and keeps only entries whose type is not LIVE.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.HistoryItem

internal suspend fun loadContinueWatching(model: DalroTixViewModel): List<HistoryItem> {
    return model.db.historyDao().getContinueWatchingHistory().filter { it.type != ContentType.LIVE }
}
