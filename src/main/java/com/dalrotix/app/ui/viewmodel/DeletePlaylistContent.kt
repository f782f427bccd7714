/*
 * Deletes the movies and then the series stored under one playlist id.
 */
package com.dalrotix.app.ui.viewmodel

suspend fun DalroTixViewModel.deletePlaylistContent(playlistId: String) {
    db.movieDao().deleteMoviesForPlaylist(playlistId)
    db.seriesDao().deleteSeriesForPlaylist(playlistId)
}
