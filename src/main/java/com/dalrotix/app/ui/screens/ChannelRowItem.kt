/*
 * Renders one live-channel row of a lazy list from data that the whole list shares. It picks the
 * channel by index, works out its favorite and active flags, and resolves its source name and
 * color. It then passes all of this, with the three callbacks, to LiveChannelRowCard. The
 * constructor values are fixed, so changed favorites, a new active id or new playlists need a new
 * instance.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.Playlist

internal class ChannelRowItem(
    private val items: List<LiveChannel>,
    private val favoriteIds: Set<String>,
    private val activeChannelId: String,
    private val playlistById: Map<String, Playlist>,
    private val onPlay: (LiveChannel, String, Color) -> Unit,
    private val onSelect: (LiveChannel) -> Unit,
    private val onToggleFavorite: (LiveChannel) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val channel = items[index]
        // A channel counts as a favorite if its own flag is set or its id is in favoriteIds, so
        // either one is enough.
        val isFavorite = channel.isFavorite || favoriteIds.contains(channel.id)
        val isActive = activeChannelId == channel.id
        // The source lookup is cached per row and redone only when the channel id, its playlistId
        // or the playlistById map changes; first is used as the name and second as the color.
        val sourcePair = remember(channel.id, channel.playlistId, playlistById) {
            resolveLiveChannelSource(channel, playlistById)
        }
        LiveChannelRowCard(
            channel = channel,
            isFavorite = isFavorite,
            isActive = isActive,
            sourceName = sourcePair.first,
            sourceColor = sourcePair.second,
            onPlay = onPlay,
            onSelect = onSelect,
            onToggleFavorite = onToggleFavorite
        )
    }
}
