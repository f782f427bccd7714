/*
 * Suspending wrapper that passes a brand group and id to viewModel.ensureHomeBrandLoaded.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.data.repository.CatalogGroup
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

suspend fun loadHomeBrand(viewModel: DalroTixViewModel, brandGroup: CatalogGroup, brandId: String) {
    viewModel.ensureHomeBrandLoaded(brandGroup, brandId)
}
