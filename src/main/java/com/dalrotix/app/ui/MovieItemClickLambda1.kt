/*
 * Forwards a chosen movie unchanged to the view model's fetchTmdbDetails and adds no logic of its
 * own.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

internal class MovieItemClickLambda1(
    private val viewModel: DalroTixViewModel
) : Function1<MovieItem, Unit> {
    
    override fun invoke(m: MovieItem) {
        viewModel.fetchTmdbDetails(m)
    }
}
