/*
 * Reads continue-watching history from the database and drops every LIVE-type entry.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.HistoryItem

internal suspend fun DalroTixViewModel.loadContinueWatching(): List<HistoryItem> =
    db.historyDao().getContinueWatchingHistory().filter { it.type != ContentType.LIVE }
