/*
 * Binds a playlist to the delete callback, which receives its id.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.Playlist

private class PlaylistDeleteAction(
    private val onDelete: (String) -> Unit,
    private val playlist: Playlist
) : () -> Unit {
    override fun invoke() {
        onDelete(playlist.id)
    }
}
