/*
 * Suspends while animating the given scroll state back to offset zero.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.ScrollState

internal suspend fun scrollToTopFirst(scrollState: ScrollState) { scrollState.animateScrollTo(0) }
