/*
 * Binds one movie to the details callback, yielding a no-argument click handler.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.MovieItem

internal class OpenMovieDetailsAction(
    private val onOpenMovieDetails: (MovieItem) -> Unit,
    private val movie: MovieItem
) : () -> Unit {
    override fun invoke() {
        onOpenMovieDetails(movie)
    }
}
