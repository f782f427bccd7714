/*
 * Hands a movie's streamUrl field straight to the given callback, with no lookup or check.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

internal class MovieItemClickLambda5(
    private val viewModel: DalroTixViewModel
) : (MovieItem, (String) -> Unit) -> Unit {
    
    override fun invoke(item: MovieItem, callback: (String) -> Unit) {
        callback.invoke(item.streamUrl)
    }
}
