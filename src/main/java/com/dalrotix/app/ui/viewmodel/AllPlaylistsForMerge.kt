/*
 * Returns every stored playlist from the playlist DAO, with no filtering applied.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.Playlist

suspend fun DalroTixViewModel.allPlaylistsForMerge(): List<Playlist> =
    db.playlistDao().getAllPlaylists()
