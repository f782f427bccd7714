/*
 * On focus gain, launches a coroutine in the given scope that scrolls the episode sheet back to
 * the top after a short delay. Focus loss does nothing.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EpisodeSheetScrollOnSelect(
    private val coroutineScope: CoroutineScope,
    private val epScrollState: ScrollState
) : Function1<Boolean, Unit> {
    override fun invoke(isFocused: Boolean) {
        if (!isFocused) return
        coroutineScope.launch {
            scrollEpisodeSheetToTopDelayed(epScrollState)
        }
    }
}
