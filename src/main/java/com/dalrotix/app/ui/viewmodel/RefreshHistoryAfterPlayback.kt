package com.dalrotix.app.ui.viewmodel

/**
 * This only delegates to refreshHistory() and adds no behaviour of its own.
 */
private suspend fun DalroTixViewModel.refreshHistoryAfterPlayback() {
    refreshHistory()
}
