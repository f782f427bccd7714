package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.MovieItem

/**
 * Invokes `onClick(item)` when the user selects a movie card in the category grid.
 */
internal class MovieItemClickAction(
    private val onClick: (MovieItem) -> Unit,
    private val item: MovieItem,
) : () -> Unit {
    /**
     * Binds one movie so each card gets its own zero-argument click handler.
     */
    override fun invoke() {
        onClick(item)
    }
}
