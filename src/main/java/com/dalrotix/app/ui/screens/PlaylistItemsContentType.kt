/*
 * Adapts a per-playlist content type function into the index-based form lazy lists expect.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.Playlist

internal class PlaylistItemsContentType(
    private val contentType: (Playlist) -> Any?,
    private val items: List<Playlist>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
