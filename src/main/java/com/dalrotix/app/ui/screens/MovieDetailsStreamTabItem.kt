/*
 * Draws one pill-shaped stream provider tab in a lazy row. The tab is highlighted when its label
 * equals the shared selected-tab state, and clicking it makes it the selection. Focus moves up to
 * the back button, and down to the first stream or to the warning card when there are no filtered
 * streams. Horizontal moves stop at both ends of the row. Each focus callback scrolls the given
 * scroll state back to the top.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalrotix.app.ui.theme.orangePrimary
import com.dalrotix.app.util.StreamSource
import com.dalrotix.app.util.tvFocusable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * index must be within items. The right-edge check uses streamProviderTabs.lastIndex rather than
 * items, so the two lists need matching lengths for the last tab to block rightward moves.
 */
@Composable
internal fun LazyItemScope.MovieDetailsStreamTabItem(
    items: List<String>,
    index: Int,
    firstTabFocusRequester: FocusRequester,
    selectedStreamTabState: MutableState<String>,
    backButtonFocusRequester: FocusRequester,
    filteredStreams: List<StreamSource>,
    firstStreamFocusRequester: FocusRequester,
    warningCardFocusRequester: FocusRequester,
    streamProviderTabs: List<String>,
    coroutineScope: CoroutineScope,
    scrollState: ScrollState
) {
    // Delegating to the caller's MutableState means a click writes the shared value, so every tab
    // that reads it recomposes with the new selection.
    var selectedStreamTab by selectedStreamTabState
    val tab = items[index]
    // Selection compares raw labels, so duplicate labels in items would all show as selected.
    val isSelected = selectedStreamTab == tab
    val tabShape = RoundedCornerShape(50)
    val backgroundColor = if (isSelected) {
        orangePrimary.copy(alpha = 0.18f)
    } else {
        Color.White.copy(alpha = 0.05f)
    }
    val borderColor = if (isSelected) {
        orangePrimary.copy(alpha = 0.55f)
    } else {
        Color.White.copy(alpha = 0.10f)
    }

    Surface(
        modifier = Modifier
            .then(
                if (index == 0) Modifier.focusRequester(firstTabFocusRequester) else Modifier
            )
            .focusProperties {
                up = backButtonFocusRequester
                // The down target depends on filteredStreams, so focus lands on the warning card
                // when there is no stream to move to.
                if (filteredStreams.isNotEmpty()) {
                    down = firstStreamFocusRequester
                } else {
                    down = warningCardFocusRequester
                }
                // Stop horizontal focus at the first and last tab.
                left = if (index > 0) FocusRequester.Default else FocusRequester.Cancel
                // Example: with three tabs lastIndex is 2, so tab 2 cancels rightward moves while
                // tabs 0 and 1 use default traversal.
                right = if (index < streamProviderTabs.lastIndex) {
                    FocusRequester.Default
                } else {
                    FocusRequester.Cancel
                }
            }
            .clip(RoundedCornerShape(50))
            .tvFocusable(
                shape = RoundedCornerShape(50),
                scaleOnFocus = 1.04f,
                onFocusChange = {
                    coroutineScope.launch {
                        // Animates the outer scroll to offset 0 over 300 ms each time the focus
                        // callback fires, launched in the caller's scope.
                        scrollState.animateScrollTo(0, animationSpec = tween(durationMillis = 300))
                    }
                }
            )
            .clickable(onClick = remember(selectedStreamTabState, tab) { { selectedStreamTab = tab } }),
        shape = tabShape,
        color = backgroundColor,
        border = BorderStroke(1.dp, borderColor)
    ) {
        // Uppercasing affects only the displayed text; selection still compares the original tab
        // string.
        Text(
            text = tab.uppercase(),
            fontSize = 9.sp,
            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Medium,
            letterSpacing = 1.3.sp,
            color = if (isSelected) {
                orangePrimary.copy(alpha = 0.96f)
            } else {
                Color.White.copy(alpha = 0.78f)
            },
            modifier = Modifier.padding(
                horizontal = 12.dp,
                vertical = 4.dp
            )
        )
    }
}
