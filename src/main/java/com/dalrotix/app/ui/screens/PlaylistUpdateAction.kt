/*
 * Binds a playlist to the update callback, which receives its id.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.Playlist

private class PlaylistUpdateAction(
    private val onUpdatePlaylist: (String) -> Unit,
    private val playlist: Playlist
) : () -> Unit {
    override fun invoke() {
        onUpdatePlaylist(playlist.id)
    }
}
