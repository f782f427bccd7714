/*
 * Drops continue-watching items matching the stream URL, or the content id when one is given, then
 * refreshes history.
 */
package com.dalrotix.app.ui.viewmodel

@Suppress("unused")
private suspend fun DalroTixViewModel.removeFromContinueWatching(streamUrl: String, contentId: String?) {
    continueWatching.removeAll { it.streamUrl == streamUrl || (contentId != null && it.contentId == contentId) }
    refreshHistory()
}
