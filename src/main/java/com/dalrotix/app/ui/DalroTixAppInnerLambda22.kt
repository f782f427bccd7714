/*
 * Wraps a captured one-argument function, and each MovieItem received goes with it to
 * onMovieFocus.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.data.model.MovieItem

public class DalroTixAppInnerLambda22(
    private val function: Function1<*, *>,
) : Function1<MovieItem, Unit> {

    override fun invoke(movie: MovieItem) {
        return onMovieFocus(function, movie)
    }
}
