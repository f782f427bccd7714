/*
 * Callback object handing a selected MovieItem and the captured view model to
 * RenderHomeScreenContent.onMovieSelected.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

class MovieSelectHandler(private val viewModel: DalroTixViewModel) : Function1<MovieItem, Unit> {
    override fun invoke(p1: MovieItem) {
        RenderHomeScreenContent.onMovieSelected(viewModel, p1)
    }
}
