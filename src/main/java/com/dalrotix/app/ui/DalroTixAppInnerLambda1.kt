/*
 * Adapts a one-argument movie callback: each MovieItem it receives goes to onMovieSelected along
 * with the view model captured at construction.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

public class DalroTixAppInnerLambda1(
    private val model: DalroTixViewModel,
) : Function1<MovieItem, Unit> {

    override fun invoke(movie: MovieItem) {
        return onMovieSelected(model, movie)
    }
}
