/*
 * Waits 25 milliseconds, then animates the scroll state back to offset zero.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.delay

internal suspend fun scrollEpisodeSheetToTopDelayed(scrollState: ScrollState) {
    delay(25L)
    scrollEpisodeSheetToTop(scrollState)
}
