/*
 * Callback that passes a clicked MovieItem, together with a SnapshotStateList and separate add and
 * remove callbacks, to RenderHomeScreenContent.onMovieClick.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.dalrotix.app.data.model.MovieItem

class MovieClickHandler(
    private val list: SnapshotStateList<MovieItem>,
    private val onAdd: Function1<MovieItem, Unit>,
    private val onRemove: Function1<MovieItem, Unit>
) : Function1<MovieItem, Unit> {
    override fun invoke(p1: MovieItem) {
        RenderHomeScreenContent.onMovieClick(list, onAdd, onRemove, p1)
    }
}
