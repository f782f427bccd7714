/*
 * Adapts a per-playlist key function into an index-based key lookup.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.Playlist

internal class PlaylistItemsKey(
    private val key: (Playlist) -> Any,
    private val items: List<Playlist>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
