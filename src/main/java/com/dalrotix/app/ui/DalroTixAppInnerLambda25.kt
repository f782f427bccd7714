/*
 * Wraps a captured one-argument function, and each MovieItem received goes with it to
 * onMovieLongClick.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.data.model.MovieItem

public class DalroTixAppInnerLambda25(
    private val function: Function1<*, *>,
) : Function1<MovieItem, Unit> {

    override fun invoke(movie: MovieItem) {
        return onMovieLongClick(function, movie)
    }
}
