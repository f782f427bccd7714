/*
 * Asks the view model to make sure the given home catalog entry is loaded, forwarding the entry
 * unchanged.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.data.repository.NormalizedCatalogEntry
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

internal class RenderHomeScreenContentLambda7(
    private val viewModel: DalroTixViewModel
) : Function1<NormalizedCatalogEntry, Unit> {
    
    override fun invoke(entry: NormalizedCatalogEntry) {
        viewModel.ensureHomeCatalogLoaded(entry)
    }
}
