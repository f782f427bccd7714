/*
 * Draws one pill-shaped stream-provider tab inside a lazy row, taking its name from items at
 * index. The selected and focused states pick the container, border and text shades, and focus
 * wins over selection. The focus flag is remembered here, updated by the tvFocusable callback and
 * read by TabTextContent. A click passes the tab name to onSelectStreamTab through
 * TabSelectLambda.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dalrotix.app.util.StreamSource
import com.dalrotix.app.util.tvFocusable

@Composable
fun LazyItemScope.StreamTabItem(
    items: List<Any>,
    index: Int,
    selectedStreamTab: String?,
    firstTabFocusRequester: FocusRequester,
    onSelectStreamTab: Function1<String, Unit>,
    upperFocusForTabsAndStreams: FocusRequester,
    filteredStreams: List<StreamSource>,
    activeStreamFocusRequester: FocusRequester,
    isResolvingStreams: Boolean,
    warningFocusRequester: FocusRequester,
    backButtonFocusRequester: FocusRequester,
    streamProviderTabs: List<String>
) {
    // The cast throws if the item at index is not a String.
    val tab = items[index] as String
    val isSelected = selectedStreamTab == tab

    // Remembered per item so the focus flag keeps its value across recompositions; it starts as
    // false.
    val isTabFocused = remember { mutableStateOf(false) }
    val circleShape = CircleShape
    val containerColor = when {
        isTabFocused.value -> Color.White
        isSelected -> Color.White.copy(alpha = 0.2f)
        else -> Color.White.copy(alpha = 0.06f)
    }
    val borderColor = when {
        isTabFocused.value -> Color.White
        isSelected -> Color.White.copy(alpha = 0.45f)
        else -> Color.White.copy(alpha = 0.12f)
    }
    val borderWidth = 1.dp

    val tabModifier = Modifier
        .then(
            if (index == 0) Modifier.focusRequester(firstTabFocusRequester) else Modifier
        )
        .focusProperties {
            up = upperFocusForTabsAndStreams
            // Down goes to the active stream when any streams are listed. With no streams it goes
            // to the warning once resolving has finished, and to the back button while resolving
            // is still running.
            down = if (filteredStreams.isNotEmpty()) activeStreamFocusRequester else if (!isResolvingStreams) warningFocusRequester else backButtonFocusRequester
            if (index == 0) left = FocusRequester.Cancel
            if (index == streamProviderTabs.lastIndex) right = FocusRequester.Cancel
        }
        .tvFocusable(
            circleShape,
            1.05f,
            0.dp,
            onFocusChange = { focused -> isTabFocused.value = focused }
        )

    // Keyed on the callback and the tab name, so the click handler is rebuilt only when one of
    // them changes.
    val onClick = remember(onSelectStreamTab, tab) { TabSelectLambda(onSelectStreamTab, tab) }

    Surface(
        onClick = onClick,
        modifier = tabModifier,
        shape = circleShape,
        color = containerColor,
        border = BorderStroke(borderWidth, borderColor),
        content = {
            TabTextContent(
                isSelected = isSelected,
                tabName = tab,
                isTabFocused = isTabFocused
            )
        }
    )
}
