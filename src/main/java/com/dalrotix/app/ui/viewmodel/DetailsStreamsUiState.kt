/*
 * Immutable snapshot holding all streams with a visible subset, provider tabs with the selected
 * tab, and loading progress as completed over total sources.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.MediaStreamItem

data class DetailsStreamsUiState(
    val allStreams: List<MediaStreamItem> = emptyList(),
    val visibleStreams: List<MediaStreamItem> = emptyList(),
    val providerTabs: List<ProviderFilterTab> = listOf(
        ProviderFilterTab(TAB_ALL, "Tudo", 0)
    ),
    val selectedTabId: String = TAB_ALL,
    val isLoading: Boolean = false,
    val completedSources: Int = 0,
    val totalSources: Int = 0
) {
    companion object {
        /**
         * The default tab and the default selection share this id, so a fresh state starts on the
         * "Tudo" tab.
         */
        const val TAB_ALL = "ALL_PROVIDERS"
    }
}
