/*
 * Captures everything the playlist list needs and, when called with a LazyListScope, forwards it
 * to PlaylistsScreen3.playlistListContent, so it can act as the content lambda of a lazy list. Its
 * two MutableState fields are shared with the rename dialog and selected-movie state.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.model.FavoriteItem

class PlaylistsScreen3ExternalLambda1(
    val movies: List<PlaylistMovie>,
    val playlistName: String,
    val favorites: List<FavoriteItem>,
    val favoriteIds: Set<String>,
    val onOpenMovie: (PlaylistMovie) -> Unit,
    val onPlayMovie: (PlaylistMovie) -> Unit,
    val onRemoveMovie: (PlaylistMovie) -> Unit,
    val showRenameDialog: MutableState<Boolean>,
    val selectedMovie: MutableState<PlaylistMovie?>,
    val onRenamePlaylist: (String) -> Unit,
    val onDeletePlaylist: (String) -> Unit,
) : Function1<androidx.compose.foundation.lazy.LazyListScope, Unit> {
    /**
     * The scope goes last, after the captured values in declaration order.
     */
    override fun invoke(p1: androidx.compose.foundation.lazy.LazyListScope): Unit =
        PlaylistsScreen3.playlistListContent(
            movies, playlistName, favorites, favoriteIds, onOpenMovie, onPlayMovie, onRemoveMovie,
            showRenameDialog, selectedMovie, onRenamePlaylist, onDeletePlaylist, p1
        )
}
