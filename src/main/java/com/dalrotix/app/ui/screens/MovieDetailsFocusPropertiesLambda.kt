/*
 * Routes D-pad focus for a stream-provider tab: up goes to the shared upper target, down depends
 * on the stream state, and sideways moves are cancelled at the ends of the row, the same as the
 * focusProperties block in StreamTabItem.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.util.StreamSource

internal class MovieDetailsFocusPropertiesLambda(
    val upperFocusForTabsAndStreams: FocusRequester,
    val filteredStreams: List<StreamSource>,
    val activeStreamFocusRequester: FocusRequester,
    val isResolvingStreams: Boolean,
    val warningFocusRequester: FocusRequester,
    val backButtonFocusRequester: FocusRequester,
    val tabIndex: Int,
    val streamProviderTabs: List<String>
) : Function1<FocusProperties, Unit> {
    override fun invoke(
        it: FocusProperties
    ) {
        it.up = upperFocusForTabsAndStreams
        it.down = if (filteredStreams.isNotEmpty()) activeStreamFocusRequester else if (!isResolvingStreams) warningFocusRequester else backButtonFocusRequester
        if (tabIndex == 0) it.left = FocusRequester.Cancel
        // With a single tab, index 0 equals lastIndex, so both left and right are cancelled.
        if (tabIndex == streamProviderTabs.lastIndex) it.right = FocusRequester.Cancel
    }
}
