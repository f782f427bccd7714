/*
 * Draws one stream provider tab in a lazy row as a circular clickable Surface. Its fill and border
 * depend first on local focus state and then on whether the tab equals selectedStreamTab. Focus
 * properties send up to the resume-episode requester or nowhere, and down to the first stream, the
 * resolving warning or the back button. They stop left at index 0 and right at the last index. A
 * click runs a remembered StreamTabClickLambda built from onSelectStreamTab and this tab.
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

class StreamTabContentLambda(
    private val items: List<String>,
    private val selectedStreamTab: String,
    private val firstTabFocusRequester: FocusRequester,
    private val onSelectStreamTab: (String) -> Unit,
    private val hasEpisodeHistory: Boolean,
    private val resumeEpFocusRequester: FocusRequester,
    private val filteredStreams: List<StreamSource>,
    private val firstStreamFocusRequester: FocusRequester,
    private val isResolving: Boolean,
    private val warningFocusRequester: FocusRequester,
    private val backButtonFocusRequester: FocusRequester,
    private val streamProviderTabs: List<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val tab = items[index]
        val isSelected = selectedStreamTab == tab
        // Remembered with no keys, so focus state survives recomposition of this slot. It is
        // shared with FocusStateLambda and StreamTabContent.
        val isTabFocused = remember { mutableStateOf(false) }
        val shape = CircleShape
        // Focus wins over selection. Focused gives solid White, unfocused but selected gives 0.2
        // alpha, and neither gives 0.06. The border follows the same order with 0.45 and 0.12.
        val containerColor = if (isTabFocused.value) Color.White
            else if (isSelected) Color.White.copy(alpha = 0.2f)
            else Color.White.copy(alpha = 0.06f)
        val borderColor = if (isTabFocused.value) Color.White
            else if (isSelected) Color.White.copy(alpha = 0.45f)
            else Color.White.copy(alpha = 0.12f)
        // Only the first tab attaches firstTabFocusRequester, the requester that
        // StreamContentLambda also takes as its up target.
        val tabFocusModifier = Modifier
            .then(
                if (index == 0) Modifier.focusRequester(firstTabFocusRequester) else Modifier,
            )
            .focusProperties {
                up = if (hasEpisodeHistory) resumeEpFocusRequester else FocusRequester.Cancel
                // Down prefers the first stream card. With no filtered streams, it goes to the
                // warning while resolving, or else to the back button.
                down = if (filteredStreams.isNotEmpty()) firstStreamFocusRequester
                    else if (isResolving) warningFocusRequester
                    else backButtonFocusRequester
                if (index == 0) left = FocusRequester.Cancel
                // The right edge uses streamProviderTabs.lastIndex, not items. With a single tab,
                // both the left and right checks apply to index 0.
                if (index == streamProviderTabs.lastIndex) right = FocusRequester.Cancel
            }
        Surface(
            onClick = remember(onSelectStreamTab, tab) {
                // Keyed on the callback and the tab, so the click handler is made again only when
                // either changes.
                StreamTabClickLambda(onSelectStreamTab, tab)
            },
            modifier = tabFocusModifier
                .tvFocusable(
                    shape,
                    1.05f,
                    0.dp,
                    onFocusedChange = remember {
                        FocusStateLambda(isTabFocused)
                    },
                ),
            shape = shape,
            color = containerColor,
            border = BorderStroke(1.dp, borderColor),
        ) {
            // The label content gets the selection flag, the tab text and the shared focus state.
            StreamTabContent(isSelected, tab, isTabFocused)
        }
    }
}
