/*
 * Reloads history by calling refreshHistory on the view model, with no other steps.
 */
package com.dalrotix.app.ui.viewmodel

internal suspend fun DalroTixViewModel.refreshHistoryAfterPlayback() {
    refreshHistory()
}
