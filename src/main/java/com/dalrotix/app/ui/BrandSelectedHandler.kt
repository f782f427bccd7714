/*
 * Wraps a three-argument callback that forwards a CatalogGroup and two strings, together with the
 * held view model and state, to RenderHomeScreenContent.onBrandSelected.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

import com.dalrotix.app.data.repository.CatalogGroup
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

class BrandSelectedHandler(
    private val viewModel: DalroTixViewModel,
    private val state: MutableState<Any?>
) : Function3<CatalogGroup, String, String, Unit> {
    override fun invoke(p1: CatalogGroup, p2: String, p3: String) {
        RenderHomeScreenContent.onBrandSelected(viewModel, state, p1, p2, p3)
    }
}
