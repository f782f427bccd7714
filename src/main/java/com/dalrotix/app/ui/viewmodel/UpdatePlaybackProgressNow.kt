/*
 * Progress is updated here only by re-running refreshHistory.
 */
package com.dalrotix.app.ui.viewmodel

internal suspend fun DalroTixViewModel.updatePlaybackProgressNow() {
    refreshHistory()
}
