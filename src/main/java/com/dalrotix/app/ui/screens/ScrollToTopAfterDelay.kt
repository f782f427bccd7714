/*
 * Waits 25 ms before animating the episode scroll back to top.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.delay

private suspend fun scrollToTopAfterDelay(epScrollState: ScrollState) {
    delay(25)
    epScrollState.animateScrollTo(0)
}
