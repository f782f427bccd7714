/*
 * Returns every playlist stored in the app database through the playlist DAO.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.Playlist

internal suspend fun loadAllPlaylists(model: DalroTixViewModel): List<Playlist> {
    return model.db.playlistDao().getAllPlaylists()
}
