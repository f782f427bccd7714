/*
 * Renders the filter chip for the tab at a given index, marking it selected when its id matches
 * the UI state's selected tab id.
 */
package com.dalrotix.app.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dalrotix.app.ui.viewmodel.DetailsStreamsUiState
import com.dalrotix.app.ui.viewmodel.ProviderFilterTab

class StreamsSectionTabItem(
    private val items: List<ProviderFilterTab>,
    private val uiState: DetailsStreamsUiState,
    private val onSelectTab: (ProviderFilterTab) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val tab = items[index]
        val isSelected = tab.id == uiState.selectedTabId
        // Keying remember on the callback and tab keeps the same lambda across recompositions
        // until either one changes.
        val tabSelectAction: () -> Unit = remember(onSelectTab, tab) { { onSelectTab(tab) } }
        ProviderFilterTabChip(
            tab,
            isSelected,
            tabSelectAction,
        )
    }
}
