/*
 * Passes each new search text unchanged to the view model's onSearchQueryChanged.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

internal class RenderHomeScreenContentLambda5(
    private val viewModel: DalroTixViewModel
) : Function1<String, Unit> {
    
    override fun invoke(query: String) {
        viewModel.onSearchQueryChanged(query)
    }
}
