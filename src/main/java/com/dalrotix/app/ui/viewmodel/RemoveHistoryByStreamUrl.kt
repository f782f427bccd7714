/*
 * Deletes history rows that match the given stream URL through the history DAO.
 */
package com.dalrotix.app.ui.viewmodel

suspend fun DalroTixViewModel.removeHistoryByStreamUrlIo(streamUrl: String) {
    db.historyDao().deleteHistoryByStreamUrl(streamUrl)
}
