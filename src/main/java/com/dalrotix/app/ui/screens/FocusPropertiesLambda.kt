package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.util.StreamSource

/**
 * Focus trap for Up/Down navigation.
 *
 * Up  → prefers Resume Episode when episode history exists.
 *       If the episode resume row is hidden, stay on the tab row (cancel Up).
 * Down → prefers the first stream row when streams exist, then warning, then Back button.
 * Left/Right → cancelled on the first and last tab so focus stays in the horizontal tab row.
 */
internal class FocusPropertiesLambda(
    private val hasEpisodeHistory: Boolean,
    private val resumeEpFocusRequester: FocusRequester,
    private val filteredStreams: List<StreamSource>,
    private val firstStreamFocusRequester: FocusRequester,
    private val isResolving: Boolean,
    private val warningFocusRequester: FocusRequester,
    private val backButtonFocusRequester: FocusRequester,
    private val tabIndex: Int,
    private val streamProviderTabs: List<String>
) : (FocusProperties) -> Unit {
    /**
     * Reads only values captured at construction, so changes in streams, history or tabs need a
     * new instance.
     */
    override fun invoke(focusProperties: FocusProperties) {
        // Explicitly update Up and Down focus requesters.
        // When the Resume Episode target is hidden,
        // we use FocusRequester.Cancel so that focus does not vanish but stays on the current item.
        focusProperties.up = if (hasEpisodeHistory) {
            resumeEpFocusRequester
        } else {
            FocusRequester.Cancel
        }

        focusProperties.down = if (filteredStreams.isNotEmpty()) {
            firstStreamFocusRequester
        } else {
            // With no streams, Down reaches the warning only after resolving ends; while resolving
            // it goes to Back.
            if (!isResolving) warningFocusRequester else backButtonFocusRequester
        }

        if (tabIndex == 0) {
            focusProperties.left = FocusRequester.Cancel
        }
        // With one tab both Left and Right are cancelled; an empty tab list gives -1, which never
        // matches.
        if (tabIndex == streamProviderTabs.lastIndex) {
            focusProperties.right = FocusRequester.Cancel
        }
    }
}
