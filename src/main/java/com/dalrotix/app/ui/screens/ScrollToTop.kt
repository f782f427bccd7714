/*
 * Animates the episode scroll state back to its top position.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.ScrollState

private suspend fun scrollToTop(epScrollState: ScrollState) {
    epScrollState.animateScrollTo(0)
}
