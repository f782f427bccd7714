/*
 * Reads one playlist row by id from Room through the view model's database handle.
 */
package com.dalrotix.app.ui.viewmodel

internal suspend fun DalroTixViewModel.fetchPlaylist(playlistId: String) =
    db.playlistDao().getPlaylistById(playlistId)
