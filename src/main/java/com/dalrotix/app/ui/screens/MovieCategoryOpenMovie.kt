/*
 * Binds one movie to the open callback, so a click handler can run it without arguments.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.MovieItem

class MovieCategoryOpenMovie(private val onOpenMovie: (MovieItem) -> Unit, private val movie: MovieItem) : Function0<Unit> {
    override operator fun invoke() {
        onOpenMovie.invoke(movie)
    }
}
