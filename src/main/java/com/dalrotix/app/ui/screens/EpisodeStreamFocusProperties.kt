/*
 * Sets where directional focus moves from one stream-provider tab in the episode view. Up goes to
 * the resume button when there is history, otherwise to the back button. Down goes to the first
 * stream, or to the warning card when there are no streams.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

import com.dalrotix.app.util.StreamSource

private class EpisodeStreamFocusProperties(
    private val hasEpisodeHistory: Boolean,
    private val epResumeButtonFocusRequester: FocusRequester,
    private val epBackFocusRequester: FocusRequester,
    private val filteredStreams: List<StreamSource>,
    private val firstEpStreamFocusRequester: FocusRequester,
    private val epWarningCardFocusRequester: FocusRequester,
    private val tabIndex: Int,
    private val streamProviderTabs: List<String>,
) : (FocusProperties) -> Unit {
    override fun invoke(focusProperties: FocusProperties) {
        focusProperties.up = if (hasEpisodeHistory) {
            epResumeButtonFocusRequester
        } else {
            epBackFocusRequester
        }
        focusProperties.down = if (filteredStreams.isNotEmpty()) {
            firstEpStreamFocusRequester
        } else {
            epWarningCardFocusRequester
        }
        // With a single tab, index 0 is also lastIndex, so both left and right are cancelled.
        if (tabIndex == 0) {
            focusProperties.left = FocusRequester.Cancel
        }
        if (tabIndex == streamProviderTabs.lastIndex) {
            focusProperties.right = FocusRequester.Cancel
        }
    }
}
