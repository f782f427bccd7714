/*
 * Renames a playlist by saving a copy under the new name on the IO dispatcher, then reloads the
 * playlists.
 */
package com.dalrotix.app.ui.viewmodel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Renommer une liste existante. */
suspend fun DalroTixViewModel.renamePlaylist(playlistId: String, newName: String) {
    if (newName.isBlank()) return
    withContext(Dispatchers.IO) {
        // An unknown id gives null, so nothing is written, but the reload below still runs.
        db.playlistDao().getPlaylistById(playlistId)?.let {
            db.playlistDao().insertPlaylist(it.copy(name = newName))
        }
    }
    refreshPlaylists()
}
