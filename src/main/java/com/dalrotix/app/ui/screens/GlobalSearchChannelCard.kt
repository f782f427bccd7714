/*
 * Renders one channel cell of a search results grid by index and plays that channel on click. It
 * passes the shared focus requesters only when channels form the first section.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.data.model.LiveChannel

internal class GlobalSearchChannelCard(
    private val items: List<LiveChannel>,
    private val firstSectionIsChannels: Boolean,
    private val gridColumns: Int,
    private val firstResultRequester: FocusRequester,
    private val firstRowUpRequester: FocusRequester,
    private val onPlayChannel: (LiveChannel) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        val item = items[index]
        val isChannelFirstItem = firstSectionIsChannels && index == 0
        val firstItemRequester = if (isChannelFirstItem) firstResultRequester else null
        // Only the top row links upward. With gridColumns 4, indices 0 to 3 get
        // firstRowUpRequester, and index 0 also gets firstResultRequester.
        val rowUpRequester = if (firstSectionIsChannels && index < gridColumns) firstRowUpRequester else null
        SearchChannelGridCard(
            channel = item,
            focusRequester = firstItemRequester,
            rowUpRequester = rowUpRequester,
            onClick = { onPlayChannel(item) }
        )
    }
}
