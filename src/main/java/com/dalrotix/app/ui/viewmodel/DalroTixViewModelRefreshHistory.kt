/*
 * Clears each history list and refills it, returning addAll's change flag for continue-watching.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.HistoryItem

internal suspend fun DalroTixViewModel.applyRefreshedHistory(
    allHist: List<HistoryItem>,
    contWatching: List<HistoryItem>,
): Boolean {
    history.clear(); history.addAll(allHist)
    continueWatching.clear(); return continueWatching.addAll(contWatching)
}
