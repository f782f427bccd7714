/*
 * Supplies the list key for a movie row by delegating to movieItemKey.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.MovieItem

class MoviesScreenLambda6 : Function1<MovieItem, Any?> {
    override fun invoke(movie: MovieItem): Any? {
        return movieItemKey(movie)
    }
}
