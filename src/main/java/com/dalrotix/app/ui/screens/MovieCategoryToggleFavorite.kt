/*
 * Binds one movie to the favorite-toggle callback, so it can be run as a no-argument action.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.MovieItem

class MovieCategoryToggleFavorite(private val onToggleFavorite: (MovieItem) -> Unit, private val movie: MovieItem) : Function0<Unit> {
    override operator fun invoke() {
        onToggleFavorite.invoke(movie)
    }
}
