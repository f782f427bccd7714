/*
 * Forwards a home catalog entry unchanged to the view model's loadMoreHomeCatalog and adds no
 * logic of its own.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.data.repository.NormalizedCatalogEntry
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

internal class RenderHomeScreenContentLambda8(
    private val viewModel: DalroTixViewModel
) : Function1<NormalizedCatalogEntry, Unit> {
    
    override fun invoke(entry: NormalizedCatalogEntry) {
        viewModel.loadMoreHomeCatalog(entry)
    }
}
