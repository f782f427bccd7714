/*
 * Holds a view model and passes it, with each MovieItem it is called with, to
 * DalroTixAppHost.lambda81.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

class DalroTixAppLambda81(
    private val viewModel: DalroTixViewModel
) : (com.dalrotix.app.data.model.MovieItem) -> kotlin.Unit {
    override fun invoke(p1: com.dalrotix.app.data.model.MovieItem) {
        return DalroTixAppHost.lambda81(viewModel, p1)
    }
}
