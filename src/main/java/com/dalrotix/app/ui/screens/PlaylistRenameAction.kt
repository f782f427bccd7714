/*
 * Starts a rename by storing the playlist as the rename target and filling the shared edit text
 * with its current name.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

import com.dalrotix.app.data.model.Playlist

private class PlaylistRenameAction(
    private val playlist: Playlist,
    private val playlistToRename: MutableState<Playlist?>,
    private val renameText: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        playlistToRename.value = playlist
        renameText.value = playlist.name
    }
}
