/*
 * Renders a horizontal, lazily composed row of live channel cards, one per entry of channels and
 * in list order, scrolled through the caller-supplied listState. Each card counts as a favorite
 * when the channel's own flag is set, or else when its id is found in favoriteIds, with a scan of
 * favorites used only when that set is empty. Taps and favorite toggles go straight to the onPlay
 * and onToggleFavorite callbacks.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.LiveChannel

/** Liste horizontale defilante de chaines Live TV. */
internal class LiveChannelsCarouselContent(
    private val trailingEndPadding: Dp,
    private val listState: LazyListState,
    private val channels: List<LiveChannel>,
    private val favoriteIds: Set<String>,
    private val favorites: List<FavoriteItem>,
    private val onPlay: (streamUrl: String, channelName: String, contentType: ContentType) -> Unit,
    private val onToggleFavorite: (LiveChannel) -> Unit,
) {
    /**
     * Calling the instance like a function emits the row, so it must be invoked from composable
     * code.
     */
    @Composable
    operator fun invoke() {
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(start = 16.dp, end = trailingEndPadding, top = 10.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The key joins the id and the position so duplicate ids still get distinct keys: two
            // entries with id 5 at indices 0 and 3 become 5_0 and 5_3. Moving a channel changes
            // its key. The same index is passed to the card as globalCardIndex.
            itemsIndexed(channels, key = { i, ch -> "${ch.id}_$i" }) { i, ch ->
                LiveChannelGridCard(
                    channel = ch,
                    isFavorite = ch.isFavorite || if (favoriteIds.isNotEmpty()) {
                        // A non-empty id set gives a set lookup for each card.
                        ch.id in favoriteIds
                    } else {
                        // An empty set is not read as "no favorites"; the list is searched by
                        // contentId instead, which costs one pass over favorites per card.
                        favorites.any { it.contentId == ch.id }
                    },
                    compactRowLayout = true,
                    globalCardIndex = i,
                    onTap = onPlay,
                    onToggleFavorite = onToggleFavorite,
                )
            }
        }
    }
}
