/*
 * Draws one pill-shaped stream provider tab inside a lazy list. The tab reads the shared
 * selected-tab state to pick its colors, and writes its own name there when clicked. When it gains
 * focus, the sheet scrolls to the top through EpisodeSheetScrollOnSelect. EpisodeSheetFocusOrder
 * sets where directional focus moves from each tab, based on the history flag, the streams, the
 * provider tabs and the index. Only the first tab registers firstEpTabFocusRequester, so that
 * other elements can send focus to it.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dalrotix.app.ui.theme.orangePrimary
import com.dalrotix.app.util.tvFocusable
import kotlinx.coroutines.CoroutineScope

@Composable
private fun EpisodeSheetStreamTabItem(
    scope: LazyItemScope,
    index: Int,
    items: List<String>,
    firstEpTabFocusRequester: FocusRequester,
    selectedStreamTabDelegate: MutableState<String>,
    hasEpisodeHistory: Boolean,
    epResumeButtonFocusRequester: FocusRequester,
    epBackFocusRequester: FocusRequester,
    filteredStreams: List<Any>,
    firstEpStreamFocusRequester: FocusRequester,
    epWarningCardFocusRequester: FocusRequester,
    streamProviderTabs: List<Any>,
    coroutineScope: CoroutineScope,
    epScrollState: ScrollState
) {
    val tabName = items[index]
    // Selection is matched by name, so two tabs with the same name would both show as selected.
    val isSelected = selectedStreamTabDelegate.value == tabName
    // A value of 50 means 50 percent corners, so the ends are fully rounded into a pill.
    val pillShape = RoundedCornerShape(50)
    val containerColor =
        if (isSelected) orangePrimary.copy(alpha = 0.18f) else Color.White.copy(alpha = 0.05f)
    val borderColor =
        if (isSelected) orangePrimary.copy(alpha = 0.55f) else Color.White.copy(alpha = 0.10f)
    // The focusRequester is attached only at index 0, so firstEpTabFocusRequester always points at
    // the first tab. Every other tab gets an empty Modifier in that slot.
    val itemModifier = Modifier
        .then(if (index == 0) Modifier.focusRequester(firstEpTabFocusRequester) else Modifier)
        .focusProperties(
            EpisodeSheetFocusOrder(
                hasEpisodeHistory,
                epResumeButtonFocusRequester,
                epBackFocusRequester,
                filteredStreams,
                firstEpStreamFocusRequester,
                epWarningCardFocusRequester,
                index,
                streamProviderTabs
            )
        )
        .clip(pillShape)
        .tvFocusable(
            shape = pillShape,
            focusScale = 1.04f,
            onFocusChanged = EpisodeSheetScrollOnSelect(coroutineScope, epScrollState)
        )
    // Keyed on the state and the tab name, so the same click handler object is reused across
    // recompositions until either one changes.
    val onSelect = remember(selectedStreamTabDelegate, tabName) {
        EpisodeSheetSelectTab(tabName, selectedStreamTabDelegate)
    }
    Surface(
        modifier = itemModifier.clickable(onClick = onSelect),
        shape = pillShape,
        color = containerColor,
        border = BorderStroke(1.dp, borderColor)
    ) {
        EpisodeSheetTabLabel(tabName, isSelected)
    }
}
