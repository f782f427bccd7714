/*
 * Animates the given scroll state to offset zero and suspends while the animation runs.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.ScrollState

internal suspend fun scrollEpisodeSheetToTop(scrollState: ScrollState) {
    scrollState.animateScrollTo(0)
}
