/*
 * Looks up one playlist by id through the database's playlist DAO.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.Playlist

internal suspend fun DalroTixViewModel.loadSelectedPlaylist(playlistId: String): Playlist? =
    db.playlistDao().getPlaylistById(playlistId)
