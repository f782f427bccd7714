/*
 * Calls the view model's ensureDynamicFeaturedCurrentPeriod on each call, adding nothing else.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

internal fun dalroTixAppEnsureFeatured(viewModel: DalroTixViewModel) {
    viewModel.ensureDynamicFeaturedCurrentPeriod()
}
